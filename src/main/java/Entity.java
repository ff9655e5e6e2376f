/**
 * Shared state for game objects; subclasses define what state, kind, data and frames mean.
 */
public abstract class Entity {
    public byte state;
    public int x;
    public int y;
    public int width;
    public int height;
    byte direction;
    public short life;
    public short maxLife;
    public short damage;
    public boolean active;
    public boolean visible;
    public boolean hidden;
    public byte stepSize;
    public int timer;
    public byte[] data;
    public byte[][] frames;
    public byte kind;
}
