/*
 * Holds the projectile spawning and drawing helpers for the game's SurfaceView. spawnEffect fills
 * a free slot in the projectiles array with a velocity and a frame size for its type, so later
 * drawing can cut one frame from a sprite sheet. The draw methods paint onto the static canvas and
 * share the paint, srcRect, bounds and matrix fields, which every call overwrites. Sheets are
 * horizontal strips of equal frames: a frame count divides the width, an index picks the column,
 * and an anchor code shifts the point that x and y name.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView
  implements SurfaceHolder.Callback
{

    // Activates the first free one of the 100 projectile slots with the given effect type.
    void spawnEffect(int effectType, int x, int y, int size, int lifetime, int angleDeg)
    {
        // Slots are scanned from index 0, so the lowest free slot is reused first; the projectiles
        // array must hold at least 100 entries.
        int i = 0;
        do
        {
            // When all 100 slots are busy the request is dropped silently: no slot is overwritten
            // and nothing tells the caller.
            if(i >= 100)
            {
                return;
            }
            if(!projectiles[i].active)
            {
                projectiles[i].active = true;
                projectiles[i].type = effectType;
                projectiles[i].x = x;
                projectiles[i].y = y;
                // tick restarts at 0 and target is reset to -1 so that neither carries over from
                // the slot's earlier use.
                projectiles[i].tick = 0;
                projectiles[i].lifetime = lifetime;
                projectiles[i].target = -1;
                // Any type from 300 up records the slot in gameOver as index plus 100; slot 7
                // gives 107, so the value stored here is never below 100.
                if(effectType >= 300)
                    gameOver = i + 100;
                // Each case sets mode, state, velocity and the size of one animation frame. A type
                // with no case keeps whatever mode, state, velocity and frame size the slot held
                // before.
                switch(effectType)
                {
                case 50: // '2'
                case 51: // '3'
                case 52: // '4'
                case 53: // '5'
                case 54: // '6'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    // Velocity is the polar vector of speed size at angleDeg, truncated to int
                    // before identity: size 10 at 45 degrees gives 7 and 7, and at 90 degrees
                    // gives 0 and 10 because the tiny cosine truncates to 0.
                    projectiles[i].velocityX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    // Maps types 50 to 54 onto buffFrames indices 3, 6, 5, 1 and 0; type 52 reads
                    // anims[2] and so uses buffFrames[5]. Each of those sheets is split into two
                    // frames.
                    int anims[] = {
                        3, 6, 5, 1, 0
                    };
                    projectiles[i].frameWidth = buffFrames[anims[projectiles[i].type - 50]].getWidth() / 2;
                    projectiles[i].frameHeight = buffFrames[anims[projectiles[i].type - 50]].getHeight();
                    break;

                case 300:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    // Speed falls as step rises: step 9 gives 16 and step 5 gives 32. The fixed
                    // angle of -45 degrees makes the parts equal and opposite, so step 5 gives 22
                    // and -22.
                    projectiles[i].velocityX = identity((int)(((double)(16 + (9 - step) * 4) * Math.cos(-0.7853981633974483D))));
                    projectiles[i].velocityY = identity((int)(((double)(16 + (9 - step) * 4) * Math.sin(-0.7853981633974483D))));
                    projectiles[i].frameWidth = bulletSprites[1].getWidth() / 6;
                    projectiles[i].frameHeight = bulletSprites[1].getHeight();
                    break;

                // A stationary effect whose sheet, hitFrames[4], is split into six frames.
                case 200: // '\310'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = 0;
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = hitFrames[4].getWidth() / 6;
                    projectiles[i].frameHeight = hitFrames[4].getHeight();
                    break;

                // Types 0, 10, 20, 30 and 40 fly horizontally at speed size with no vertical
                // motion.
                case 0: // '\0'
                case 10: // '\n'
                case 20: // '\024'
                case 30: // '\036'
                case 40: // '('
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity(size);
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = arrowFrames[3].getWidth() / 3;
                    projectiles[i].frameHeight = arrowFrames[3].getHeight();
                    // setSoundPlaying(34, false) is called for this group and also for types 102,
                    // 1 to 41 and 100 and 110.
                    setSoundPlaying(34, false);
                    break;

                case 2:
                case 12:
                case 22:
                case 32:
                case 42:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    // This group's frame size is the whole of bulletFrames[0][0] rather than a
                    // fraction of a strip.
                    projectiles[i].frameWidth = bulletFrames[0][0].getWidth();
                    projectiles[i].frameHeight = bulletFrames[0][0].getHeight();
                    break;

                case 102: // 'f'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].frameWidth = arrowBitmap.getWidth() / 2;
                    projectiles[i].frameHeight = arrowBitmap.getHeight();
                    setSoundPlaying(34, false);
                    break;

                // Types 400 to 408 take speed and direction from the fields coinRate and angle, so
                // the size and angleDeg arguments are ignored for them; those fields must be set
                // before spawning.
                case 400:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = bulletSprites[1].getWidth() / 6;
                    projectiles[i].frameHeight = bulletSprites[1].getHeight();
                    break;

                case 401:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = bannerBitmaps[2].getWidth();
                    projectiles[i].frameHeight = bannerBitmaps[2].getHeight();
                    break;

                case 402:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = 0;
                    projectiles[i].frameHeight = 0;
                    break;

                case 403:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = hitFrames[4].getWidth() / 6;
                    projectiles[i].frameHeight = hitFrames[1].getHeight();
                    break;

                case 404:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = 0;
                    projectiles[i].frameHeight = 0;
                    break;

                case 405:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = 0;
                    projectiles[i].frameHeight = 0;
                    break;

                case 406:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    // explosionFrames[6] is split into nine frames; explosionFrames has seven
                    // entries, so index 6 is its last.
                    projectiles[i].frameWidth = explosionFrames[6].getWidth() / 9;
                    projectiles[i].frameHeight = explosionFrames[6].getHeight();
                    break;

                case 407:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = explosionFrames[6].getWidth() / 9;
                    projectiles[i].frameHeight = explosionFrames[6].getHeight();
                    break;

                case 408:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].frameWidth = explosionFrames[6].getWidth() / 9;
                    projectiles[i].frameHeight = explosionFrames[6].getHeight();
                    break;

                // A stationary effect that also calls vibrate(500).
                case 60: // '<'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = 0;
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = hitFrames[0].getWidth() / 6;
                    projectiles[i].frameHeight = hitFrames[0].getHeight();
                    vibrate(500);
                    break;
                case 130:
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    // Type 130 has a fixed horizontal speed of 15 and is the only type here that
                    // resets progress to 0.
                    projectiles[i].velocityX = identity(15);
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = arrowBitmap.getWidth() / 2;
                    projectiles[i].frameHeight = arrowBitmap.getHeight();
                    projectiles[i].progress = 0;
                    break;
                case 70: // 'F'
                    // Types 70 and 71 are the only ones given mode 1; every other case sets mode
                    // 0.
                    projectiles[i].mode = 1;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity(size);
                    projectiles[i].velocityY = 0;
                    // The same bossEffects[2] sheet is divided into seven frames here but six for
                    // type 80, so the two types cut frames of different widths from one image.
                    projectiles[i].frameWidth = bossEffects[2].getWidth() / 7;
                    projectiles[i].frameHeight = bossEffects[2].getHeight();
                    break;

                case 71: // 'G'
                    projectiles[i].mode = 1;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = 0;
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = bombBitmap.getWidth() / 2;
                    projectiles[i].frameHeight = bombBitmap.getHeight();
                    vibrate(500);
                    break;

                case 80: // 'P'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity(size);
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = bossEffects[2].getWidth() / 6;
                    projectiles[i].frameHeight = bossEffects[2].getHeight();
                    break;

                case 81: // 'Q'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = 0;
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = bulletSprites[1].getWidth() / 6;
                    projectiles[i].frameHeight = bulletSprites[1].getHeight();
                    vibrate(600);
                    break;

                case 1: // '\001'
                case 11: // '\013'
                case 21: // '\025'
                case 31: // '\037'
                case 41: // ')'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].frameWidth = arrowFrames[1].getWidth() / 3;
                    projectiles[i].frameHeight = arrowFrames[1].getHeight();
                    setSoundPlaying(34, false);
                    break;

                case 120: // 'x'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity(size);
                    projectiles[i].velocityY = 0;
                    projectiles[i].frameWidth = buttonIcons[1].getWidth() / 7;
                    projectiles[i].frameHeight = buttonIcons[1].getHeight();
                    break;

                case 100: // 'd'
                case 110: // 'n'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].frameWidth = effectImages2[2].getWidth() / 3;
                    projectiles[i].frameHeight = effectImages2[2].getHeight();
                    setSoundPlaying(34, false);
                    break;

                case 101: // 'e'
                case 111: // 'o'
                    projectiles[i].mode = 0;
                    projectiles[i].state = 0;
                    projectiles[i].velocityX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].velocityY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    // Type 101 uses unitSprites[5] and 111 uses unitSprites[14]; entry 4 of that
                    // row is split into three frames.
                    int sprite = effectType != 101 ? 14 : 5;
                    projectiles[i].frameWidth = unitSprites[sprite][4].getWidth() / 3;
                    projectiles[i].frameHeight = unitSprites[sprite][4].getHeight();
                    break;
                }
                // Leaves the scan loop after the first free slot is filled, so one call activates
                // at most one slot.
                break;
            }
            i++;
        } while(true);
    }

    /**
     * Draws a rectangle offset by centerX2 and centerY; alphaPercent 50 maps to 50 * 255 / 100 =
     * 127 in integer math. fill picks the style on the shared paint, and that style stays set for
     * later draws.
     */
    void drawFilledRect(int x, int y, int w, int h, int alphaPercent, int r, int g, int b, boolean fill)
    {
        paint.setARGB(alphaPercent * 255 / 100, r, g, b);
        if(fill)
            paint.setStyle(android.graphics.Paint.Style.FILL);
        else
            paint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.drawRect(centerX2 + x, centerY + y, centerX2 + x + w, centerY + y + h, paint);
        // At 100 percent the ARGB call already set full alpha, so the reset is only needed when
        // alpha was lowered.
        if(alphaPercent < 100)
            setAlphaPercent(100);
    }
    
    
	/**
	 * Draws frame row of a strip split into h equal frames, taking source rows 0 to w and scaling
	 * by percentages. Unlike drawFilledRect, x and y are used as given, with no centerX2 or
	 * centerY added.
	 */
	public void drawBitmapPiece(int x, int y, int h, int w, Bitmap bmp, int row, int scaleWPct, int scaleHPct, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled()) return;
        // Integer division: a 100-pixel strip with h 3 gives 33-pixel frames, and a strip narrower
        // than h gives 0 and draws nothing.
        int srcW = bmp.getWidth() / h;
        if(srcW <= 0 || w <= 0){
        return;
        }
        int srcX = srcW * row;
        srcRect.top = 0;
        srcRect.left = srcX;
        srcRect.right = srcX + srcW;
        srcRect.bottom = w;
        // Scaling uses integer percent, so a 33-pixel frame at 150 gives 49.
        int dstW = (srcW * scaleWPct) / 100;
        int dstH = (w * scaleHPct) / 100;
        // The anchor says which point of the scaled frame x,y names: 0 or any unlisted value is
        // top-left, 1 centre, 2 top-right, 3 bottom-left, 4 top-centre, 5 left-middle, 6
        // right-middle, 7 bottom-right, 8 bottom-centre. A 40 by 20 frame with anchor 1 at (100,
        // 50) is drawn from (80, 40).
        switch(anchor)
        {
        case 1: // '\001'
            x -= dstW / 2;
            y -= dstH / 2;
            break;
        case 2: // '\002'
            x -= dstW;
            break;
        case 3: // '\003'
            y -= dstH;
            break;
        case 4: // '\004'
            x -= dstW / 2;
            break;
        case 5: // '\005'
            y -= dstH / 2;
            break;
        case 6: // '\006'
            x -= dstW;
            y -= dstH / 2;
            break;
        case 7: // '\007'
            x -= dstW;
            y -= dstH;
            break;
        case 8: // '\b'
            x -= dstW / 2;
            y -= dstH;
            break;
		}
		if (alphaPct < 100) {
			setAlphaPercent(alphaPct);
		}
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// With no flip the source frame is stretched into bounds, which is where the scale
		// percentages take effect.
		if (flip == 0) {
			bounds.top = y;
			bounds.left = x;
			bounds.right = x + dstW;
			bounds.bottom = y + dstH;
			canvas.drawBitmap(bmp, srcRect, bounds, paint);
		} else {
			// Flipped drawing saves the canvas, clips to the destination rectangle and draws the
			// whole bitmap through matrix. The matrix holds only a translation and a -1 scale, so
			// on this path the percentages only size the clip; a flip value other than 1 to 3
			// leaves the matrix at identity.
			canvas.save();
			canvas.clipRect(x, y, x + dstW, y + dstH);
			matrix.reset();
			if (flip == 1) {
				// setTranslate followed by preScale mirrors the bitmap about its own origin first
				// and then moves it, so the mirrored image extends left of the translation point.
				matrix.setTranslate(dstW + (srcX + x), y);
				matrix.preScale(-1f, 1f);
			} else if (flip == 2) {
				matrix.setTranslate(x, y + 0 + dstH);
				matrix.preScale(1f, -1f);
			} else if (flip == 3) {
				matrix.setTranslate(dstW + (srcX + x), y + 0 + dstH);
				matrix.preScale(-1f, -1f);
			}
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(bmp, matrix, paint);
			// restore drops the clip so later draws are not confined to this rectangle.
			canvas.restore();
		}
		if (alphaPct < 100)
			setAlphaPercent(100);
	}
    

    /**
     * Draws frame row of a strip of h frames at natural size through drawSprite. Width and offset
     * are computed in float, so a 100-pixel strip with h 3 gives frames 33.33 wide and frame 2
     * starts at 66.67, with none of the drift integer truncation would add.
     */
    public void drawSpriteScaled(int x, int y, int h, Bitmap bmp, int row, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled())
            return;
        Bitmap bmp2 = uiImages[6];
        float srcW = (float)bmp.getWidth() / (float)h;
        float srcX = srcW * (float)row;
        drawSprite(x, y, srcW, bmp.getHeight(), bmp, srcX, 0, alphaPct, flip, anchor);
    }

    /**
     * Uniform-scale form of drawBitmapFrameAt: the single scalePct is passed as both the width and
     * the height percentage.
     */
    public void drawBitmapRepeated(int x, int y, int h, Bitmap bmp, int row, int scalePct, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled()){
            return;
        }
        drawBitmapFrameAt(x, y, h, bmp, row, scalePct, scalePct, alphaPct, flip, anchor);
    }

    /**
     * Same steps as drawBitmapPiece, except the source frame always spans the bitmap's full height
     * and a zero height also stops the draw.
     */
    public void drawBitmapFrameAt(int x, int y, int h, Bitmap bmp, int row, int scaleWPct, int scaleHPct, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled())
            return;
        int srcW = bmp.getWidth() / h;
        int srcH = bmp.getHeight();
        if(srcW <= 0 || srcH <= 0)
        {
            return;
        } else
        {
            int srcX = srcW * row;
            srcRect.top = 0;
            srcRect.left = srcX;
            srcRect.right = srcX + srcW;
            srcRect.bottom = srcH;
            int dstW = (srcW * scaleWPct) / 100;
            int dstH = (srcH * scaleHPct) / 100;
            switch(anchor)
            {
            case 1: // '\001'
                x -= dstW / 2;
                y -= dstH / 2;
                break;
            case 2: // '\002'
                x -= dstW;
                break;
            case 3: // '\003'
                y -= dstH;
                break;
            case 4: // '\004'
                x -= dstW / 2;
                break;
            case 5: // '\005'
                y -= dstH / 2;
                break;
            case 6: // '\006'
                x -= dstW;
                y -= dstH / 2;
                break;
            case 7: // '\007'
                x -= dstW;
                y -= dstH;
                break;
            case 8: // '\b'
                x -= dstW / 2;
                y -= dstH;
                break;
			}
			if (alphaPct < 100) {
				setAlphaPercent(alphaPct);
			}
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			if (flip == 0) {
				bounds.top = y;
				bounds.left = x;
				bounds.right = x + dstW;
				bounds.bottom = y + dstH;
				canvas.drawBitmap(bmp, srcRect, bounds, paint);
			} else {
				canvas.save();
				canvas.clipRect(x, y, x + dstW, y + dstH);
				matrix.reset();
				if (flip == 1) {
					matrix.setTranslate(dstW + (srcX + x), y);
					matrix.preScale(-1f, 1f);
				} else if (flip == 2) {
					matrix.setTranslate(x, y + 0 + dstH);
					matrix.preScale(1f, -1f);
				} else if (flip == 3) {
					matrix.setTranslate(dstW + (srcX + x), y + 0 + dstH);
					matrix.preScale(-1f, -1f);
				}
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(bmp, matrix, paint);
				canvas.restore();
			}
			if (alphaPct < 100)
				setAlphaPercent(100);
		}

	}

	// Draws the digits of num from a strip of digit frames, optionally padded with zeros to minDigits.
	public void drawNumber(int x, int y, int h, Bitmap bmp, int num,
			int minDigits, int pad, boolean leading, int scalePct, int alphaPct) {
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		// Negative numbers are drawn by their absolute value, with no minus sign.
		int val = num;
		if (num < 0) {
			val = -num;
		}
		// Each digit cell advances by one frame width plus pad pixels; the scale percentage does
		// not change this step.
		int digitW = bmp.getWidth() / h;
		int digits = countDigits(val);
		// Example: num 42, minDigits 4 and leading true draw two padding frames of digit 0, at x
		// and at x + digitW + pad.
		if (leading && digits < minDigits) {
			int pad2 = minDigits - digits;
			for (int i = 0; i < pad2; i++) {
				// scalePct 0 selects the unscaled drawSpriteScaled path; any other value draws at
				// that percentage through drawBitmapRepeated.
				if (scalePct == 0) {
					drawSpriteScaled(x + i * (digitW + pad), y, h, bmp, 0,
							alphaPct, 0, 0);
				} else {
					drawBitmapRepeated(x + i * (digitW + pad), y, h, bmp, 0,
							scalePct, alphaPct, 0, 0);
				}
			}
		}
		// The real digits start after the padding cells even when leading is false, so a short
		// number is right-aligned in a field of minDigits cells: 42 with minDigits 4 starts two
		// cells to the right.
		if (minDigits > digits) {
			x += (minDigits - digits) * (digitW + pad);
		}

		// Digits go from the last cell back to the first, using val % 10 as the frame index, so
		// the strip needs frames for digits 0 to 9 at indices 0 to 9. For 42, cell 1 gets 2 and
		// cell 0 gets 4.
		for (int i = digits - 1; i >= 0; i--) {
			if (scalePct == 0) {
				drawSpriteScaled(x + i * (digitW + pad), y, h, bmp, val % 10,
						alphaPct, 0, 0);
			} else {
				drawBitmapRepeated(x + i * (digitW + pad), y, h, bmp, val % 10,
						scalePct, alphaPct, 0, 0);
			}
			val /= 10;
			// Stops once the remaining value is used up, so no more digits are drawn than val
			// actually has.
			if (val <= 0)
				break;
		}

	}
	
	/**
	 * Draws a whole bitmap at natural size with the same anchor codes as drawBitmapPiece; a bitmap
	 * with zero width or height draws nothing.
	 */
	public void drawBitmapAnchored(int x, int y, Bitmap bmp, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled()){
        return;
        }
        int dstW = bmp.getWidth();
        int dstH = bmp.getHeight();
        if(dstW <= 0 || dstH <= 0)
        {
        } 
        else
        {
            switch(anchor)
            {
            case 1: // '\001'
                x -= dstW / 2;
                y -= dstH / 2;
                break;
            case 2: // '\002'
                x -= dstW;
                break;
            case 3: // '\003'
                y -= dstH;
                break;
            case 4: // '\004'
                x -= dstW / 2;
                break;
            case 5: // '\005'
                y -= dstH / 2;
                break;
            case 6: // '\006'
                x -= dstW;
                y -= dstH / 2;
                break;
            case 7: // '\007'
                x -= dstW;
                y -= dstH;
                break;
            case 8: // '\b'
                x -= dstW / 2;
                y -= dstH;
                break;
			}
			if (alphaPct < 100) {
				setAlphaPercent(alphaPct);
			}
			if (flip == 0) {
				// Only this unflipped path adds centerX2 and centerY; the flip matrix translates
				// by x and y alone and no clip is applied.
				canvas.drawBitmap(bmp, centerX2 + x, centerY + y, paint);
			} else {
				canvas.save();
				matrix.reset();
				if (flip == 1) {
					matrix.setTranslate(x + dstW + 0, y + 0);
					matrix.preScale(-1f, 1f);
				} else if (flip == 2) {
					matrix.setTranslate(x, y + 0 + dstH);
					matrix.preScale(1f, -1f);
				} else if (flip == 3) {
					matrix.setTranslate(x + dstW + 0, y + 0 + dstH);
					matrix.preScale(-1f, -1f);
				}
				canvas.drawBitmap(bmp, matrix, paint);
				canvas.restore();
			}
			if (alphaPct < 100)
				setAlphaPercent(100);
		}

	}
	
	
	/**
	 * Draws txt as fixed-length slices, one per line, starting at character lineStart. Each slice
	 * holds lineW / fontPx characters, so with 20-pixel text and lineW 200 each line takes 10
	 * characters, and line i sits (fontPx + lineSpacing) * i below y.
	 */
	void drawText(int x, int y, String txt, int lineStart, int lineW,
			int maxLines, int lineSpacing, int alphaPct, int r, int g, int b,
			int align, boolean center, int fontSize) {
		// The font size goes through identity first; the result is raised to at least 20 below,
		// which also keeps the division by it above zero.
		int fontPx = identity(fontSize);
		switch (align) {
		case 0: /* '\0' */
			textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
			break;

		case 1: /* '\001' */
			textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
			break;

		case 2: /* '\002' */
			textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
			break;
		}
		int alpha255 = (alphaPct * 255) / 100;
		// Black, with all three channels 0, is replaced by the colour 114, 143, 172, so pure black
		// text cannot be drawn through this method.
		if (r == 0 && g == 0 && b == 0) {
			r = 114;
			g = 143;
			b = 172;
		}
		textPaint.setARGB(alpha255, r, g, b);
		if (fontPx < 20) {
			fontPx = 20;
		}
		textPaint.setTextSize(fontPx);
		textPaint.setAntiAlias(true);
		int stepPx = lineW / fontPx;
		// maxLines 0 asks countLines for the line count at this slice length.
		if (maxLines == 0) {
			maxLines = countLines(txt, stepPx);
		}
		for (int i = 0; i < maxLines; i++) {
			// The last slice is cut at the end of the text so the end index never passes
			// txt.length().
			if (lineStart + stepPx > txt.length())
				canvas.drawText(txt, lineStart, txt.length(), centerX2 + x,
						centerY + y + (fontPx + lineSpacing) * i, textPaint);
			else
				canvas.drawText(txt, lineStart, lineStart + stepPx, centerX2
						+ x, centerY + y + (fontPx + lineSpacing) * i,
						textPaint);
			lineStart += stepPx;
		}
	}

    /**
     * Direction in degrees for projectile types 400 to 408.
     */
    int angle;
    int screenHeight;
    /**
     * Scratch rectangles reused by every frame draw; each call overwrites the previous values.
     */
    Rect srcRect = new Rect();
    Rect bounds = new Rect();
    /**
     * Shared by the draw methods; alpha, style, anti-aliasing and stroke join set by one call stay
     * in effect for the next.
     */
    final Paint paint = new Paint();
    private final Paint textPaint = new Paint();
    Matrix matrix = new Matrix();
    Bitmap bulletSprites[];
    Bitmap hitFrames[];
    Bitmap effectImages2[];
    Bitmap bossEffects[];
    Bitmap bombBitmap;
    Bitmap arrowFrames[];
    Bitmap buttonIcons[];
    Bitmap buffFrames[];
    Bitmap bannerBitmaps[];
    Bitmap uiImages[];
    Bitmap arrowBitmap;
    Bitmap bulletFrames[][];
    /**
     * Set by spawnEffect to slot index plus 100 when a type of 300 or more is spawned.
     */
    int gameOver;
    Bitmap unitSprites[][];
    /**
     * Speed for projectile types 400 to 408.
     */
    int coinRate;
    /**
     * Horizontal offset added to x by drawFilledRect, drawText and unflipped drawBitmapAnchored;
     * centerY plays the same role for y.
     */
    int centerX2;
    /**
     * Seven entries; spawnEffect reads the last one, index 6.
     */
    Bitmap explosionFrames[] = new Bitmap[7];
    /**
     * Pool of projectile slots; spawnEffect reads indices 0 to 99 and treats any inactive slot as
     * free.
     */
    Projectile projectiles[];
    int centerY;
    /**
     * Sets the speed of type 300 as 16 + (9 - step) * 4.
     */
    int step;

    /**
     * Static target of every draw call here; it must be assigned before any draw method runs.
     */
    static Canvas canvas;

    static String statusText;
    
}
