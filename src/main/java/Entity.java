/**
 * Shared state for game objects; subclasses define what type, state, flags and frames mean.
 */
public abstract class Entity {
    public byte type;
    public int health;
    public int x;
    public int y;
    public int height;
    byte direction;
    public short speed;
    public short frame;
    public short damage;
    public boolean active;
    public boolean visible;
    public boolean dead;
    public byte state;
    public int timer;
    public byte[] data;
    public byte[][] frames;
    public byte flags;
}
