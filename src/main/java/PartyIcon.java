/**
 * Party icons of the game-over screen. For steps 1 to 4 an icon from image 34 (gameover) drops
 * onto x, y; GameScreen draws the resting icons itself from step 5 on.
 */
public final class PartyIcon {
    /**
     * Height above x, y of the icon at each step.
     */
    private static final byte[] dropHeight = {0, 24, 12, 4, 0};
    private static final byte[] iconRect = {0, 0, 32, 27};

    public static void drawIcon(int x, int y, byte step) {
        SceneRenderer.addByteSprite(34, x, y - dropHeight[step], iconRect, 36, (byte) 0, 105);
    }
}
