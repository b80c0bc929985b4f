package dt.util.gamepu;

public class Constants {
	public static boolean game=false;
	// The server's stand-in in stubs/, served on this machine (see README.md).
	public static String URL_EXIT="http://localhost:8000/exit.txt";
	public static String URL_APP="http://localhost:8000/app.txt";
	public static String URL_LINK="http://localhost:8000/link.txt";
}
