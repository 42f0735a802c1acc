/**
 * Runs a resource-loading job on a new thread so the caller can poll isLoading. start stores the
 * job id in a static field and raises the flag before the thread starts, and run clears the flag
 * only after the load completes. Job 4 loads actor data, the level map and the sprite images,
 * using the demo set when FightCanvas.inDemo is true; other ids load nothing.
 */
public class LoadingTask implements Runnable {
    public static boolean isLoading;
    public static int taskId;

    public void start(int i) {
        taskId = i;
        isLoading = true;
        new Thread(this).start();
    }

    private void runTask(int i) throws Exception {
        switch (i) {
            case 4:
                FightCanvas.beginLoading();
                // The demo uses its own level and enemy table; otherwise the stage comes from
                // stageIndex.
                if (FightCanvas.inDemo) {
                    Actor.loadActorData();
                    DemoScript.configureEnemyTable();
                    MapScene.loadLevel(DemoScript.DEMO_LEVEL);
                    Actor.loadActorImages();
                    Goods.loadGoodsImages();
                    EffectSprite.loadImages();
                    Bullet.loadImages();
                    FightCanvas.loadAllImages();
                    return;
                }
                // Unlike the demo path, this loads the stage's enemy data from stageIndex and also
                // loads trap, boss and animal images.
                Actor.loadActorData();
                Enemy.loadStage(FightCanvas.stageIndex);
                MapScene.loadLevel(FightCanvas.stageIndex);
                Actor.loadActorImages();
                EffectSprite.loadImages();
                Trap.loadImages();
                Goods.loadGoodsImages();
                Boss.loadActorImages();
                Bullet.loadImages();
                Animal.loadAnimalImages();
                FightCanvas.loadAllImages();
                return;
            default:
                return;
        }
    }

    public void run() {
        try {
            runTask(taskId);
            isLoading = false;
        } catch (Exception e) {
            // If any load throws, the stack trace is printed and isLoading stays true.
            e.printStackTrace();
        }
    }
}
