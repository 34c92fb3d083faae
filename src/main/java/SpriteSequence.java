/*
 * Plays an animation built from several sprites, loaded from a binary resource. Each frame is a
 * list of pieces, and each piece names a Sprite slot, an x, y offset from the base point, and that
 * sprite's own frame. paint and checkCollision place every piece relative to baseX and baseY,
 * mirroring across spanX when the transform is 2, and leave the shared Sprite objects positioned
 * afterwards. The caller drives time through advance, which steps only in state 1. start moves the
 * state from 0 to 1, togglePause switches between 1 and 2, and stopSequence returns it to 0.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class SpriteSequence {

	private Sprite sprites[];
	/**
	 * Indexed as frame, then piece, then field: 0 is the sprite slot, 1 is x, 2 is y and 3 is the
	 * sprite frame.
	 */
	private short frames[][][];
	private short frameDurations[];
	private byte frameIndex;
	private long elapsed;
	private byte loopMode;
	private byte loopCount;
	private byte loopLimit;
	private byte state;
	private short spanX;
	private short baseX;
	private short baseY;
	private int transform;
	private boolean visible;
	private short offsetX;

	public static final byte MODE_NONE = 0;
	public static final byte MODE_ONE = 1;
	public static final byte MODE_TWO = 2;

	public static final byte DIR_FORWARD = 1;
	public static final byte DIR_BACKWARD = 0;

	/**
	 * load must finish before paint, advance or checkCollision is called, because it builds frames
	 * and frameDurations.
	 */
	public SpriteSequence(Sprite source[], String s) throws java.io.IOException {
		sprites = source;
		load(s);
		setVisible(true);
	}

	/**
	 * Positions each piece of the current frame as paint would, then runs a pixel-level test
	 * against every entry of others. It returns true on the first hit and false if no piece
	 * touches any of them. Null sprite slots are skipped.
	 */
	public boolean checkCollision(Sprite others[]) {
		short pieces[][] = frames[getFrame()];
		for (byte k = 0; k < pieces.length; k++) {
			Sprite sprite = sprites[pieces[k][0]];
			if (sprite != null) {
				switch (transform) {
				case 2: // Sprite.TRANS_MIRROR
					sprite.setFrame(pieces[k][3]);
					sprite.setTransform(transform);
					// Reflects the piece across the middle of the span. With baseX 0, spanX 40, x
					// offset 5 and width 10, the result is 5 + 2 * (20 - 15) + 10 = 25, so a piece
					// spanning 5 to 15 lands at 25 to 35.
					sprite.setPosition(
							getBaseX()
									+ pieces[k][1]
									+ 2
									* ((getBaseX() + getSpanX() / 2) - (getBaseX()
											+ pieces[k][1] + sprite
											.getWidth())) + sprite.getWidth(),
							getBaseY() + pieces[k][2]);
					sprite.setVisible(isVisible());
					for (byte n = 0; n < others.length; n++) {
						if (sprite.collidesWith(others[n], true)) {
							sprite.setTransform(Sprite.TRANS_NONE);
							return true;
						}
					}
					// The transform is reset whether or not a hit occurred, so other users of the
					// shared sprite see it unmirrored.
					sprite.setTransform(Sprite.TRANS_NONE);
					break;

				default:
					sprite.setFrame(pieces[k][3]);
					sprite.setPosition(getBaseX() + pieces[k][1], getBaseY()
							+ pieces[k][2]);
					sprite.setVisible(isVisible());
					for (byte n = 0; n < others.length; n++) {
						if (sprite.collidesWith(others[n], true)) {
							return true;
						}
					}
					break;
				}
			}
		}
		return false;
	}

	public void resetFrame() {
		setFrame((byte) 0);
	}

	public byte getFrame() {
		return frameIndex;
	}

	public short getOffsetX() {
		return offsetX;
	}

	public byte getLoopMode() {
		return loopMode;
	}

	public byte getFrameCount() {
		return (byte) frames.length;
	}

	public byte getSpriteCount() {
		return (byte) sprites.length;
	}

	public Sprite getSprite(byte index) {
		return sprites[index];
	}

	public byte getState() {
		return state;
	}

	public short getSpanX() {
		return spanX;
	}

	public short getBaseX() {
		return baseX;
	}

	public short getBaseY() {
		return baseY;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setLastFrame() {
		setFrame((byte) (getFrameCount() - 1));
	}

	public void nextFrame() {
		// Wraps from the last frame back to 0. prevFrame wraps the other way, from 0 to the last
		// frame.
		if (getFrame() + 1 < frames.length) {
			setFrame((byte) (getFrame() + 1));
		} else {
			setFrame((byte) 0);
		}
	}

	public void paint(Graphics g) {
		short pieces[][] = this.frames[getFrame()];
		for (byte k = 0; k < pieces.length; k++) {
			Sprite sprite = sprites[pieces[k][0]];
			if (sprite != null) {
				switch (transform) {
				case 2: // Sprite.TRANS_MIRROR
					sprite.setFrame(pieces[k][3]);
					sprite.setTransform(transform);
					sprite.setPosition(
							getBaseX()
									+ pieces[k][1]
									+ 2
									* ((getBaseX() + getSpanX() / 2) - (getBaseX()
											+ pieces[k][1] + sprite.getWidth()))
									+ sprite.getWidth(), getBaseY()
									+ pieces[k][2]);
					sprite.setVisible(isVisible());
					sprite.paint(g);
					sprite.setTransform(Sprite.TRANS_NONE);
					break;

				default:
					sprite.setFrame(pieces[k][3]);
					sprite.setPosition(getBaseX() + pieces[k][1], getBaseY()
							+ pieces[k][2]);
					sprite.setVisible(isVisible());
					sprite.paint(g);
					break;
				}
			}
		}
	}

	public void togglePause() {
		switch (getState()) {
		case 1: // STATE_PLAYING
			setState((byte) 2); // STATE_PAUSED
			break;

		case 2: // STATE_PAUSED
			setState((byte) 1); // STATE_PLAYING
			break;
		}
	}

	/**
	 * Wraps from frame 0 to the last frame.
	 */
	public void prevFrame() {
		if (getFrame() - 1 >= 0) {
			setFrame((byte) (getFrame() - 1));
		} else {
			setFrame((byte) (getFrameCount() - 1));
		}
	}

	public boolean advance(long deltaMs) {
		boolean stepped = false;
		switch (getState()) {
		case 1: // STATE_PLAYING
			elapsed += deltaMs;
			// elapsed is set to 0, not reduced by the duration, so any time beyond the current
			// frame's duration is not carried into the next frame.
			if (elapsed >= frameDurations[getFrame()]) {
				elapsed = 0;
				stepped = true;
				// A loopLimit below 1 loops forever. Otherwise each wrap counts once. For example,
				// with 3 frames played forward and loopLimit 2, the frames run 0, 1, 2, 0, 1, 2,
				// and the sequence then stops on frame 2.
				if (loopLimit < 1) {
					switch (getLoopMode()) {
					case 1:
						prevFrame();
						break;

					default:
						nextFrame();
						break;
					}
				} else {
					switch (getLoopMode()) {
					case 1:
						if (getFrame() - 1 >= 0) {
							prevFrame();
						} else {
							loopCount++;
							if (loopCount < loopLimit) {
								prevFrame();
							} else {
								stopSequence();
							}
						}
						break;

					default:
						if (getFrame() + 1 < getFrameCount()) {
							nextFrame();
						} else {
							loopCount++;
							if (loopCount < loopLimit) {
								nextFrame();
							} else {
								stopSequence();
							}
						}
						break;
					}
				}
			}
			break;

		default:
			break;
		}
		// Also true when a wrap stops the sequence, even though the frame did not change.
		return stepped;
	}

	public void load(String s) throws IOException {
		DataInputStream stream = new DataInputStream(super.getClass()
				.getResourceAsStream(s));
		try {
			byte byData[] = new byte[2];
			byData[0] = stream.readByte();
			byData[1] = stream.readByte();
			spanX = SpriteSequence.readShort(byData);
			byData[0] = stream.readByte();
			byData[1] = stream.readByte();
			offsetX = readShort(byData);
			// Counts are single signed bytes, so a count byte above 127 reads as negative and the
			// array creation throws.
			frames = new short[stream.readByte()][][];
			frameDurations = new short[frames.length];
			for (byte k = 0; k < frames.length; k++) {
				byData[0] = stream.readByte();
				byData[1] = stream.readByte();
				frameDurations[k] = SpriteSequence.readShort(byData);
				frames[k] = new short[stream.readByte()][4];
				// Pieces are filled from the last index down, so the first piece in the stream is
				// painted last and ends up on top.
				for (byte n = (byte) (frames[k].length - 1); n >= 0; n--) {
					frames[k][n][0] = (short) stream.readByte();
					// 前两组 short 读取后被覆盖，未使用
					byData[0] = stream.readByte();
					byData[1] = stream.readByte();
					byData[0] = stream.readByte();
					byData[1] = stream.readByte();
					byData[0] = stream.readByte();
					byData[1] = stream.readByte();
					frames[k][n][1] = SpriteSequence.readShort(byData);
					byData[0] = stream.readByte();
					byData[1] = stream.readByte();
					frames[k][n][2] = SpriteSequence.readShort(byData);
					// A negative sprite frame byte is clamped to 0.
					frames[k][n][3] = (short) stream.readByte();
					if (frames[k][n][3] < 0) {
						frames[k][n][3] = 0;
					}
				}
			}
		} finally {
			stream.close();
		}
	}

	public void setFrame(byte cur) {
		frameIndex = cur;
		// Clearing elapsed gives each newly set frame its full duration.
		elapsed = 0L;
	}

	public void setBase(short baseX, short baseY) {
		this.baseX = baseX;
		this.baseY = baseY;
	}

	public void setSprite(byte num, Sprite spr) {
		sprites[num] = spr;
	}

	private void setState(byte state) {
		this.state = state;
	}

	public void setTransform(int transform) {
		this.transform = transform;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Has no effect unless the sequence is stopped. Mode 1 starts at the last frame and plays
	 * backward, and any other mode starts at frame 0.
	 */
	public void start(byte mode, byte loops) {
		switch (getState()) {
		case 0: // STATE_STOPPED
			loopMode = mode;
			loopLimit = loops;
			loopCount = 0;
			elapsed = 0L;
			switch (mode) {
			case 1: // MODE_BACKWARD
				setLastFrame();
				break;

			default:
				resetFrame();
				break;
			}
			setState((byte) 1);
			break;
		}
	}

	public void resumeSequence() {
		switch (getState()) {
		case 2: // STATE_PAUSED
			setState((byte) 1); // STATE_PLAYING
			break;
		}
	}

	/**
	 * The current frame is kept, so a stopped sequence keeps showing its last frame.
	 */
	public void stopSequence() {
		switch (getState()) {
		case 1: // STATE_PLAYING
		case 2: // STATE_PAUSED
			setState((byte) 0); // STATE_STOPPED
			break;
		}
	}

	// 小端序两字节转 short
	public static short readShort(byte[] byData) {
		int high = byData[0];
		int low = byData[1];
		if (high < 0) {
			high += 256;
		}
		if (low < 0) {
			low += 256;
		}
		// Each byte is first lifted back to 0..255. For example, {-56, 0} gives 200 + 0 = 200.
		return (short) (high + (low << 8));
	}
}
