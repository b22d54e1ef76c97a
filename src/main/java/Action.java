// One script step: a map's script task, a waypoint, or a sprite's own event (Sprite.path).
public class Action {
	public int code = -1;
	public int arg;
	public short targetType = -1;
	public int state = 1;
	public int flags;
	public int parent;
	public short nextLink = -1;
	public int altLink = -1;
	public int linkX;
	public int linkY;
	public int linkId;
}
