package com.drabeza.nowplaying;

/**
 * Volume listener interfaces for hardware volume keys
 */
public interface VolumeListener {
	public interface OnChangeVolumeHardKeyListener {
		/**
		 * Receives the hardware key value behind a volume change.
		 */
		public void updateVolumeChangesFromHardwareKey(int hwkey);
	}
}
