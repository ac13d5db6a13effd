/**
 * Applies a requested stage or scene change in the background. It clears ready and waitCounter and
 * sets busy, then releases the old scene if nextScene differs and isn't 200. It releases the old
 * stage and adopts nextStage if that differs and isn't -1, adopts nextScene and any nonzero
 * nextParam, and loads the resulting state. Stage preparation runs before scene preparation, each
 * only if it changed; busy clears, updated is set and tickCount resets last.
 */
class UpdateEngineThread extends Thread {

    public void run() {

        ManagerEngine.waitCounter = 0;
				
        ManagerEngine.ready = false;

				ManagerEngine.busy = true;
    
        boolean sceneChanged = false;
        boolean stageChanged = false;

         	 
			// 200 means no scene change requested
			if(ManagerEngine.nextScene != ManagerEngine.currentScene && ManagerEngine.nextScene != 200) {
			                  					
			     sceneChanged = true;
				
          ManagerEngine.releaseScene();
			   
      } 
				
			// -1 means no stage change requested
			if(ManagerEngine.nextStage != ManagerEngine.currentStage && ManagerEngine.nextStage != -1) {
			
			       stageChanged = true;			
			
			       ManagerEngine.releaseStage();
		      
			       ManagerEngine.currentStage = ManagerEngine.nextStage;
      } 
			
			if(ManagerEngine.nextScene != 200) ManagerEngine.currentScene = ManagerEngine.nextScene;
			
			if(ManagerEngine.nextParam != 0) ManagerEngine.currentParam = ManagerEngine.nextParam;
	  
      ManagerEngine.loadState(ManagerEngine.currentStage, ManagerEngine.currentScene, ManagerEngine.currentParam);


				

        if (stageChanged) {
			  			
					ManagerEngine.prepareStage();
					
        }
				
				if (sceneChanged) {
			  			
					ManagerEngine.prepareScene();
					
        }
				
				
				
				ManagerEngine.busy = false;
        ManagerEngine.updated = true;
        ManagerEngine.tickCount = 0;

    }

}
