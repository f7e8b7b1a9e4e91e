package com.obtera.UnityPlugin;

/**
 * Used to store the pressed keys on a GPC 
 */
public class GametelDevice {
	
	/*** CONSTANTS ***/
	
	public static final int MODE_RFCOMM  = 0x01;
	public static final int MODE_HID     = 0x02;
	
	public static final int MODEL_1 = 0x01;

	/*** PROPERTIES ***/
	
	protected int mDeviceId;
	protected int mMode;
	protected int mModel;
	protected int mNewKeyState;
	protected int mFrameKeyState;
	protected int mLastFrameKeyState;
	protected int mLastFrame;  
	
	/*** CONSTRUCTOR ***/
	
	GametelDevice(int deviceId, int mode, int model) {
		mDeviceId = deviceId;
		mMode = mode; 
		mModel = model; 
		mNewKeyState = 0; 
		mFrameKeyState = 0;
		mLastFrameKeyState = 0; 			
		// -1 lets the first checkFrame with any other frame number latch the state.
		mLastFrame = -1; 
	}
	
	/*** PUBLIC API ***/
	
	public int getDeviceId() {
		return mDeviceId; 
	}
	
	public int getMode() {
		return mMode; 
	}
	
	public int getModel() {
		return mModel; 
	}
	
	/**
	 * Set the state (pressed or not) of a particular key in the new state.
	 * State update will only take place on next frame when calling checkFrame(), 
	 * or getKeyXXX() methods ; 
	 */
	public void setKey(int key, boolean val) {
		if (val == true)
			mNewKeyState |= 1<<key;
		else 
			mNewKeyState &= ~(1<<key);
	}
	
	/**
	 * Check on current frame to update pressed keys (if updated meanwhile).
	 * CAUTION: if checkFrame is not called on each frame and key modifications occurs in 
	 * between, keys ups and downs will be missed (the same way native Unity keyboard handling is) ;
	 */
	public void checkFrame(int frame) {
		// The state is latched once per frame number. Changes made later in the same frame show up
		// on the next frame.
		if (mLastFrame != frame) {
			mLastFrame = frame; 
			mLastFrameKeyState = mFrameKeyState; 
			mFrameKeyState = mNewKeyState; 
		}
	}
	
	public boolean getKey(int currentFrame, int key) { 
		checkFrame(currentFrame); 
		return (mFrameKeyState & 1<<key) > 0; 
	}
	
	public boolean getKeyDown(int currentFrame, int key) {
		checkFrame(currentFrame); 
		// Down means set this frame and clear last frame. Example: last 0b01 and now 0b11 means
		// key 1 is down.
		return (mFrameKeyState & 1<<key & ~mLastFrameKeyState) > 0;
	}
	
	public boolean getKeyUp(int currentFrame, int key) {
		checkFrame(currentFrame); 
		return (~mFrameKeyState & mLastFrameKeyState & 1<<key) > 0;
	}

	/*** UTILS ***/
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GametelDevice))
			return false;
		// Devices are equal by id alone, whatever their mode or key state.
		return ((GametelDevice)o).mDeviceId == mDeviceId; 
	}
}
