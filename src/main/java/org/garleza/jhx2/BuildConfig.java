package org.garleza.jhx2;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
