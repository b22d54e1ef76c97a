// Cell ids of the UI layouts (set 126) that UnitScreen places rows in.
public class Positions {
	public static final short[] optionRows = {60, 61, 62};
	public static final short[] slotRows = {63, 64, 65};
	// Weapon, Head, Body, Limb, Trinket
	public static final short[] specialRows = {66, 67, 68, 69, 70};
	public static final short[] itemRows = {71, 72, 73, 74, 75};
}
