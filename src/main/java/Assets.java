import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Loads the images and data files shipped in the jar.
public class Assets {

	public Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	// reads a text data file as its whole numbers; '#' starts a comment that runs to the end of the line
	public static int[] loadInts(String name) {
		InputStream in = Assets.class.getResourceAsStream("/" + name);
		if (in == null) {
			return null;
		}
		int[] values = new int[256];
		int count = 0;
		try {
			int c = in.read();
			while (c != -1) {
				if (c == '#') {
					while (c != -1 && c != '\n') {
						c = in.read();
					}
				} else if (c == '-' || (c >= '0' && c <= '9')) {
					boolean negative = c == '-';
					int value = negative ? 0 : c - '0';
					c = in.read();
					while (c >= '0' && c <= '9') {
						value = value * 10 + c - '0';
						c = in.read();
					}
					if (count == values.length) {
						int[] grown = new int[count * 2];
						System.arraycopy(values, 0, grown, 0, count);
						values = grown;
					}
					values[count++] = negative ? -value : value;
				} else {
					c = in.read();
				}
			}
			in.close();
		} catch (IOException e) {
			return null;
		}
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}
}
