package tw.soldevel.and.dn;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
