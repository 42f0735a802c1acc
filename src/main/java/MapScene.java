/*
 * Builds and draws a level's scrolling background. loadLevel clears the previous level through
 * resetMap and picks a loader by level number to fill the static image slots. placeMidLayers then
 * lays random tiles end to end to fix mapLength, and placeFireEffects scatters fire animations
 * along that length. Painting uses FightCanvas.scrollX and scrollY as the camera: paintAll draws
 * the back, far, mid and ground layers in that order, and paintFireBehind is a separate pass.
 * update advances a shared frame counter that drives the back-image swap and the three-frame fire
 * strips. A null image slot means that layer is absent for the current level.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScene {

    /**
     * For each level, the folder number under /map/ that all its images load from; several levels
     * share a folder.
     */
    static short[] mapDirs = {0, 1, 1, 2, 2, 3, 3, 4, 5, 5, 1, 1, 3, 3, 2, 2, 4, 4, 5, 5, 5};
    /**
     * For each level, how many numbered mid-layer images (0.png, 1.png and so on) to load.
     */
    static short[] layerCounts = {1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    /**
     * For each level, how many mid-layer tiles are placed end to end, which sets the map's length.
     */
    static short[] midLayerCounts = {1, 6, 1, 6, 6, 6, 1, 1, 6, 1, 6, 6, 6, 6, 6, 1, 6, 1, 6, 6, 1};
    /**
     * For each level, a spawn x and y pair: level L reads entries 2L and 2L + 1.
     */
    private static short[] spawnPoints = {210, 110, 210, 110, 210, 110, 210, 110, 210, 110, 210, 100, 210, 100, 177, 110, 210, 110, 210, 110, 210, 110, 210, 110, 210, 100, 210, 100, 210, 110, 210, 110, 177, 110, 177, 110, 210, 110, 210, 110, 210, 110};

    private static Image[] layerImages;
    private static Image[] farImages;
    private static Image[] backImages;
    private static Image groundImage;
    private static Image tentImage;
    private static Image closeImage;
    private static Image[] cloudImages;
    private static Image[] fireImages;
    private static int[] fireImageIndex;
    private static int[] fireImagePos;
    private FightCanvas game;
    private ImageUtils loader;
    private static int[] midLayerImageIndex;
    private static int[] midLayerImagePos;
    /**
     * Far-layer scroll position, which shakeOffset moves rather than scrollX.
     */
    static int scrollOffset;
    /**
     * For each cloud, the distance it has travelled in from the right edge of the screen.
     */
    static int[] cloudPos;

    private static int mapLength;
    private static int currentLevel;
    /**
     * Frame counter shared by all animated layers; it runs from 0 to 1000 and wraps.
     */
    private static int frame;

    public MapScene(FightCanvas game) {
        this.game = game;
        this.loader = FightCanvas.imageUtils;
    }

    public static int getMapLength() {
        return mapLength;
    }

    public static void loadLevel(int level) throws Exception {
        currentLevel = level;
        resetMap();
        // Each level from 0 to 20 maps to one loader, matching the 21 entries in each per-level
        // table.
        switch (currentLevel) {
            case 0:
                loadTentLayers();
                break;
            case 1:
            case 2:
                loadBackLayers();
                break;
            case 3:
            case 4:
                loadBasicLayers();
                break;
            case 5:
            case 6:
                loadCloseLayers();
                break;
            case 7:
                loadCloudLayers();
                break;
            case 8:
            case 9:
                loadFireLayers();
                break;
            case 10:
            case 11:
                loadBackLayers();
                break;
            case 12:
            case 13:
                loadCloseLayers();
                break;
            case 14:
            case 15:
                loadBasicLayers();
                break;
            case 16:
            case 17:
                loadCloudLayers();
                break;
            case 18:
            case 19:
            case 20:
                loadFireLayers();
                break;
            default:
                break;
        }
        // Mid layers must be placed first, because placeFireEffects sizes its effect count from
        // the mapLength they produce.
        placeMidLayers();
        placeFireEffects();
    }

    private static void loadMapData() throws Exception {
        // The file holds the four tables in this order, each as an int count followed by that many
        // shorts, and they replace the built-in tables.
        DataInputStream in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/mapbase"));
        mapDirs = new short[in.readInt()];
        for (int i = 0; i < mapDirs.length; i++) {
            mapDirs[i] = in.readShort();
        }
        layerCounts = new short[in.readInt()];
        for (int i = 0; i < layerCounts.length; i++) {
            layerCounts[i] = in.readShort();
        }
        midLayerCounts = new short[in.readInt()];
        for (int i = 0; i < midLayerCounts.length; i++) {
            midLayerCounts[i] = in.readShort();
        }
        spawnPoints = new short[in.readInt()];
        for (int i = 0; i < spawnPoints.length; i++) {
            spawnPoints[i] = in.readShort();
        }
        in.close();
    }

    private static void placeMidLayers() throws Exception {
        if (layerImages.length > 0) {
            midLayerImageIndex = new int[midLayerCounts[currentLevel]];
            midLayerImagePos = new int[midLayerCounts[currentLevel]];
            for (int i = 0; i < midLayerImageIndex.length; i++) {
                midLayerImageIndex[i] = ImageUtils.randomIndex(layerImages.length);
                // Each tile starts where the previous one ended. Tiles 100, 120 and 100 wide land
                // at 0, 100 and 220, and mapLength ends at 320.
                midLayerImagePos[i] = mapLength;
                mapLength += layerImages[midLayerImageIndex[i]].getWidth();
                System.out.println("midLayerImageIndex[" + i + "]:" + midLayerImageIndex[i] + "    midLayerImagePos[" + i + "]:" + midLayerImagePos[i]);
            }
            System.out.println("mapLen:" + mapLength);
        }
    }

    private static void placeFireEffects() throws Exception {
        if (fireImages != null) {
            int maxWidth = 0;
            // Each pass overwrites maxWidth, so it ends as the wider of the last two images; with
            // the two fire images loaded, that is the wider of the pair.
            for (int i = 0; i < fireImages.length; i++) {
                if (i + 1 < fireImages.length) {
                    maxWidth = Math.max(fireImages[i].getWidth(), fireImages[i + 1].getWidth());
                }
            }
            // At least five effects are placed, even on a short map.
            int count = Math.max(5, ImageUtils.randomIndex(getMapLength() / maxWidth));
            fireImagePos = new int[count];
            fireImageIndex = new int[count];
            int pos = 0;
            for (int i = 0; i < count; i++) {
                fireImageIndex[i] = ImageUtils.randomIndex(fireImages.length);
                // negative positions are drawn behind the actors, positive ones in front
                if (ImageUtils.randomIndex(100) < 50) {
                    fireImagePos[i] = pos;
                } else {
                    fireImagePos[i] = -pos;
                }
                // The next effect starts one to three widths of this image further along. The
                // first effect sits at 0, and since -0 is 0 it always lands in the front set.
                pos += fireImages[fireImageIndex[i]].getWidth() * (1 + ImageUtils.randomIndex(3));
                System.out.println("fireImageIndex[" + i + "]=" + fireImageIndex[i] + ",fireImagePos[" + i + "]=" + fireImagePos[i]);
            }
        }
    }

    /**
     * Level 0's loader loads the numbered layers and the ground, plus one far image and the tent
     * that paintForeground draws at the map's end.
     */
    private static void loadTentLayers() throws Exception {
        layerImages = new Image[layerCounts[currentLevel]];
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/" + i + ".png");
        }
        groundImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/ground.png");
        farImages = new Image[1];
        farImages[0] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/far0.png");
        tentImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/tent.png");
    }

    /**
     * Adds two back images, which paintBackLayers alternates each frame.
     */
    private static void loadBackLayers() throws Exception {
        layerImages = new Image[layerCounts[currentLevel]];
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/" + i + ".png");
        }
        groundImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/ground.png");
        backImages = new Image[2];
        backImages[0] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/back0.png");
        backImages[1] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/back1.png");
    }

    /**
     * Loads only the numbered layers and the ground. paintForeground needs the ground, and every
     * loader sets it.
     */
    private static void loadBasicLayers() throws Exception {
        layerImages = new Image[layerCounts[currentLevel]];
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/" + i + ".png");
        }
        groundImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/ground.png");
    }

    /**
     * Adds the close image, which paintFireBehind tiles across the screen.
     */
    private static void loadCloseLayers() throws Exception {
        layerImages = new Image[layerCounts[currentLevel]];
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/" + i + ".png");
        }
        groundImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/ground.png");
        closeImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/close.png");
    }

    /**
     * Adds one far image and three clouds. cloudPos is recreated at zero, so every cloud starts at
     * the right edge.
     */
    private static void loadCloudLayers() throws Exception {
        layerImages = new Image[layerCounts[currentLevel]];
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/" + i + ".png");
        }
        groundImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/ground.png");
        farImages = new Image[1];
        farImages[0] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/far0.png");
        cloudImages = new Image[3];
        cloudPos = new int[cloudImages.length];
        for (int i = 0; i < cloudImages.length; i++) {
            cloudImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/cloud" + i + ".png");
        }
    }

    /**
     * Adds one far image and two fire strips, each holding three stacked frames.
     */
    private static void loadFireLayers() throws Exception {
        layerImages = new Image[layerCounts[currentLevel]];
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/" + i + ".png");
        }
        groundImage = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/ground.png");
        farImages = new Image[1];
        farImages[0] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/far0.png");
        fireImages = new Image[2];
        for (int i = 0; i < fireImages.length; i++) {
            fireImages[i] = ImageUtils.loadImage("/map/" + mapDirs[currentLevel] + "/fire" + i + ".png");
        }
    }

    /**
     * Every slot must be cleared because each loader fills only its own slots and the paint code
     * treats a non-null slot as present; otherwise a tent or cloud image from the last level would
     * appear on the next. The collector runs before the new images load. cloudPos and frame are
     * not reset here.
     */
    public static void resetMap() {
        mapLength = 0;
        midLayerImageIndex = null;
        midLayerImagePos = null;
        scrollOffset = 0;
        layerImages = null;
        farImages = null;
        backImages = null;
        groundImage = null;
        tentImage = null;
        closeImage = null;
        cloudImages = null;
        fireImages = null;
        fireImageIndex = null;
        fireImagePos = null;
        System.gc();
    }

    private static int getFrame() {
        return frame;
    }

    private static void advanceFrame() {
        frame++;
        // Values run from 0 to 1000 and then restart at 0.
        if (frame > 1000) {
            frame = 0;
        }
    }

    public static void update() {
        advanceFrame();
        tickTimers();
        tickNpcs();
        tickCamera();
        tickEffects();
        tickSprites();
    }

    public static void tickSprites() {
    }

    public static void tickEffects() {
    }

    public static void tickCamera() {
    }

    public static void tickNpcs() {
    }

    public static void tickTimers() {
    }

    public static void paintAll(Graphics g) {
        int step = 0;
        try {
            paintBackLayers(g);
            // step records the last layer that finished, so a runtime failure prints which layer
            // threw: 0 means the back layer and 3 the ground.
            step = 1;
            paintFarLayers(g);
            step = 2;
            paintMidLayers(g);
            step = 3;
            paintForeground(g);
            step = 4;
            step = 5;
        } catch (RuntimeException e) {
            System.out.println("debug:" + step);
            e.printStackTrace();
        }
    }

    public static void paintFireBehind(Graphics g) {
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        if (closeImage != null) {
            int closeWidth = closeImage.getWidth();
            // Draws one tile more than fits the screen, plus one more when the overhang is less
            // than a tile, so the row still covers the screen when shifted left by up to a tile.
            // With a 240 px screen and 100 px tiles, 3 tiles overhang by 60, so 4 are drawn; after
            // a 99 px shift they still reach 301.
            int count = (FightCanvas.screenWidth / closeWidth) + 1;
            if ((count * closeWidth) - FightCanvas.screenWidth < closeWidth) {
                count++;
            }
            int offsetX = FightCanvas.scrollX % closeWidth;
            for (int i = count - 1; i >= 0; i--) {
                // Tiles step left by scrollX modulo the tile width, so the pattern repeats
                // seamlessly.
                g.drawImage(closeImage, (i * closeWidth) - offsetX, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (fireImages != null) {
            for (int i = 0; i < fireImageIndex.length; i++) {
                // Only negative positions are drawn in this pass, and their absolute value is the
                // world x.
                if (fireImagePos[i] < 0) {
                    int frames = 3;
                    int fireImage = fireImageIndex[i];
                    int imgWidth = fireImages[fireImage].getWidth();
                    // Each fire image stacks three frames vertically. The clip shows a window one
                    // frame high, and the image shifts up by frame % 3 heights to pick the frame;
                    // with frame 7, frame 1 is shown.
                    int imgHeight = fireImages[fireImage].getHeight() / frames;
                    int drawX = Math.abs(fireImagePos[i]);
                    // Sits at the screen bottom, 5 px lower than flush.
                    int drawY = FightCanvas.screenHeight - imgHeight + 5;
                    if (isVisible(drawX, drawY, imgWidth, imgHeight)) {
                        g.setClip(drawX - FightCanvas.scrollX, drawY - FightCanvas.scrollY, imgWidth, imgHeight);
                        g.drawImage(fireImages[fireImage], drawX - FightCanvas.scrollX, drawY - ((getFrame() % frames) * imgHeight) - FightCanvas.scrollY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
                    }
                }
            }
        }
    }

    public static void paintForeground(Graphics g) {
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        int groundWidth = groundImage.getWidth();
        int groundHeight = groundImage.getHeight();
        int count = (FightCanvas.screenWidth / groundWidth) + 1;
        // Uses the same tile-count rule as the close image in paintFireBehind.
        if ((count * groundWidth) - FightCanvas.screenWidth < groundWidth) {
            count++;
        }
        int fgOffsetX = FightCanvas.scrollX % groundWidth;
        for (int i = count - 1; i >= 0; i--) {
            // The ground's bottom edge sits on the screen bottom, shifted by scrollY.
            g.drawImage(groundImage, (i * groundWidth) - fgOffsetX, FightCanvas.screenHeight - FightCanvas.scrollY, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (tentImage != null) {
            int tentW = tentImage.getWidth();
            int tentH = tentImage.getHeight();
            // The tent stands at the map's right end, on top of the ground strip.
            int tX = getMapLength() - tentW;
            int tY = FightCanvas.screenHeight - groundHeight - tentH;
            if (isVisible(tX, tY, tentW, tentH)) {
                g.setClip(tX - FightCanvas.scrollX, tY - FightCanvas.scrollY, tentW, tentH);
                g.drawImage(tentImage, tX - FightCanvas.scrollX, tY - FightCanvas.scrollY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
            }
        }
        if (fireImages != null) {
            for (int i = 0; i < fireImageIndex.length; i++) {
                if (fireImagePos[i] >= 0) {
                    int frames = 3;
                    int frIdx = fireImageIndex[i];
                    int frW = fireImages[frIdx].getWidth();
                    int frH = fireImages[frIdx].getHeight() / frames;
                    int frX = fireImagePos[i];
                    // Front fire sits on top of the ground strip, raised by 5 px.
                    int frY = FightCanvas.screenHeight - groundHeight - frH - 5;
                    if (isVisible(frX, frY, frW, frH)) {
                        g.setClip(frX - FightCanvas.scrollX, frY - FightCanvas.scrollY, frW, frH);
                        g.drawImage(fireImages[frIdx], frX - FightCanvas.scrollX, frY - ((getFrame() % frames) * frH) - FightCanvas.scrollY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
                    }
                }
            }
        }
    }

    public static void paintMidLayers(Graphics g) {
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        if (layerImages != null) {
            for (int i = 0; i < midLayerImageIndex.length; i++) {
                // Each tile keeps the world x set by placeMidLayers and hangs from y 0; tiles
                // outside the view are skipped.
                int drawX = midLayerImagePos[i];
                int drawY = 0;
                if (isVisible(drawX, drawY, layerImages[midLayerImageIndex[i]].getWidth(), layerImages[midLayerImageIndex[i]].getHeight())) {
                    g.drawImage(layerImages[midLayerImageIndex[i]], drawX - FightCanvas.scrollX, drawY - FightCanvas.scrollY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public static void paintFarLayers(Graphics g) {
        int dx = 0;
        if (farImages != null) {
            g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
            int backWidth = farImages[0].getWidth();
            int j = (FightCanvas.screenWidth / backWidth) + 1;
            if ((j * backWidth) - FightCanvas.screenWidth < backWidth) {
                j++;
            }
            // scrollOffset grows by 2 per frame when shakeOffset is positive and shrinks by 2 when
            // it is negative, never going below 0. dx also speeds up or slows down the clouds.
            if (FightCanvas.shakeOffset > 0) {
                dx = 2;
            } else if (FightCanvas.shakeOffset < 0) {
                dx = -2;
            }
            scrollOffset += dx;
            if (scrollOffset <= 0) {
                scrollOffset = 0;
            }
            int offsetX = scrollOffset % backWidth;
            for (int i = j - 1; i >= 0; i--) {
                g.drawImage(farImages[0], (i * backWidth) - offsetX, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (cloudImages != null) {
            for (int i = 0; i < cloudImages.length; i++) {
                int cloudW = cloudImages[i].getWidth();
                int speed = i + 1;
                // Cloud i moves i + 1 px per frame plus dx, and restarts once it has moved past
                // screenWidth plus its own width.
                cloudPos[i] = cloudPos[i] + (speed + dx);
                if (cloudPos[i] > FightCanvas.screenWidth + cloudW) {
                    cloudPos[i] = 0;
                }
                // scrollX cancels out, so the cloud's screen x is screenWidth - cloudPos: it
                // enters at the right edge and leaves past the left. The clouds ride at y 20, 40
                // and 60.
                int cloudX = ((FightCanvas.scrollX + FightCanvas.screenWidth) + cloudW) - cloudPos[i];
                g.drawImage(cloudImages[i], cloudX - cloudW - FightCanvas.scrollX, (i * 20) + 20, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void paintBackLayers(Graphics g) {
        if (backImages != null) {
            int backIdx = getFrame() % backImages.length;
            g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
            // Alternates the two back images each frame, centred.
            g.drawImage(backImages[backIdx], FightCanvas.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static Image getMidLayerImage(int idx) {
        // A negative index reads the same image as its positive value.
        return layerImages[Math.abs(idx)];
    }

    public static int getSpawnX() {
        // Level 7 reads entries 14 and 15, giving (177, 110).
        return spawnPoints[currentLevel * 2];
    }

    public static int getSpawnY() {
        return spawnPoints[(currentLevel * 2) + 1];
    }

    public static boolean isVisible(int x, int y, int w, int h) {
        // The rectangles are in world space. Touching an edge still counts as visible, so a
        // rectangle whose right edge equals scrollX is drawn.
        if (x + w < FightCanvas.scrollX || y + h < FightCanvas.scrollY || x > FightCanvas.scrollX + FightCanvas.screenWidth || y > FightCanvas.scrollY + FightCanvas.screenHeight) {
            return false;
        }
        return true;
    }
}
