// Turns the phone's key codes into the game's key numbers (-1 for keys the game does not use).
public class KeyMap {

	public static int mapKey(int keyCode) {
		switch (keyCode) {
		case -1:
		case '2':
			return 2;
		case -2:
		case '8':
			return 8;
		case -3:
		case '4':
			return 4;
		case -4:
		case '6':
			return 6;
		case -5:
		case '5':
			return 5;
		case -7:
			return 10;
		case -6:
			return 11;
		case '1':
			return 1;
		case '3':
			return 3;
		case '7':
			return 7;
		case '9':
			return 9;
		default:
			return -1;
		}
	}
}
