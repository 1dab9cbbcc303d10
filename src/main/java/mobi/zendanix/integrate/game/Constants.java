package mobi.zendanix.integrate.game;

public class Constants {

	/** The game's screen orientation, as Configuration.orientation: 2 = landscape */
	public static int SCREENT_ORIENT;
}
