/*
 * Draws part of the game screen and runs its logic: the level map, the mission pages and their
 * touch handling, damage to the two bases, a pool of effects, and sprite drawing from sheet
 * regions with anchoring, alpha and mirroring. Mission flow depends on each cartoonUnlocks entry
 * going from 0 to 1 in unlockMission and from 1 to 2 in loadMissionImages, and handleTouch ignores
 * taps while the entry is 1. All drawing uses the static canvas and one shared Paint. Alpha and
 * colour filter are set on that Paint around single draws and then put back, so callers must pair
 * them. Images come through loadBitmap, which returns null on failure, and drawSprite skips null
 * or recycled bitmaps.
 */
package net.welvilio.binglinchengxia;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Shared by every drawing method here, so it must be set before any draw call.
     */
    static Canvas canvas;
    static boolean assetsLoaded = false;
    
    /**
     * Scratch rectangles that every non-mirrored drawSprite call overwrites.
     */
    Rect srcRect = new Rect();
    Rect bounds = new Rect();
    int baseHpMaxTable[];
    Handler uiHandler = new Handler();
    static String assetSuffix;
    /**
     * One entry for every two stages below 10: 0 means not unlocked, 1 means unlocked but not yet
     * shown, and 2 means shown.
     */
    static int[] cartoonUnlocks = new int[6];
    
    int effectTick; 

    
    int coinCount2; 

    
    int pageIndex; 
    
    
    boolean needsRedraw; 
    
    int difficulty; 

    final Paint paint = new Paint();

    int screenHeight;
    
    int screenWidth;
    int centerX;
    int bonusPoints;
    int animFrame3;
    public static int bonusCount3 = 0;
    int attackRange;      
    int scrollX;
    int hitState2;      
    /**
     * Used as touch coordinates: 0 and 1 hold the current point, and 4 and 5 are -1 when no
     * gesture is pending; resetSlots runs after every handled touch.
     */
    int[] heroSlots = new int[6];
    int deathState2; 
    
    int imageReady;
    
    int dialogTimer;
    
    static int frame;
    int deathState1; 
    static int stage;
    
    
   
    int drawOrder2[];
    int levelOrder[];
    int levelStars[];
    int[] cooldowns;
    int itemCounts[];
    int baseHpTable[];
    int[] baseHealth;
    Hero[] upgrades;
    Bullet[] enemies;
    Player player;

    int countdownFlag; 

    int tutorialFlags[]; 

    Matrix matrix = new Matrix();
    int spriteX[];
    int spriteY[];
    Bitmap[] effectBitmaps;

    Bitmap backgroundBitmap;
    Bitmap[] backgroundImages;
    Bitmap[] bulletFrames2;
    Bitmap[] buttonIcons;

    Bitmap[] bannerImages;
    Bitmap[] iconBitmaps;
    Bitmap[] cursorImages;
    Bitmap[] bombEffects;
    int[][] enemyPosTable;
    int blinkFrame;

    
    
    /**
     * Fixed pool that spawnEffect scans. It must hold at least 100 slots.
     */
    Effect2[] effects;
    
    static String statusText;
    
    Bitmap[] digitImages = new Bitmap[11];

    static boolean paused;

    Bitmap[][] bulletFrames;
    Bitmap[] bossFrames;

    /**
     * Skipped entirely while cartoonUnlocks[5] is 1. Otherwise it draws the 21 map entries in
     * drawOrder2 order. Entry 0 is always drawn. Entries above 10 appear only when levelStars for
     * entry minus 11 equals 2. Entries 2 to 10 are darkened and locked when levelStars for the
     * entry before them is below 1.
     */
    public void drawMap() {
        int index;
        if(cartoonUnlocks[5] != 1)
        {
            drawBitmapAnchored(centerX, attackRange, backgroundImages[2], 100, 0, 1);
            int l = 0;
            do
            {
                if(l >= 21)
                    break;
                if(drawOrder2[l] == 0)
                    drawBitmapAnchored(identity(spriteX[drawOrder2[l]]), identity(spriteY[drawOrder2[l]]), backgroundImages[levelOrder[drawOrder2[l]]], 0, 0, 0);
                else
                if(drawOrder2[l] > 10)
                {
                    if(levelStars[drawOrder2[l] - 11] == 2)
                        drawBitmapAnchored(identity(spriteX[drawOrder2[l]]), identity(spriteY[drawOrder2[l]]), backgroundImages[levelOrder[drawOrder2[l]]], 100, 0, 0);
                } else
                {
                    // Locked levels are drawn darkened with a lock icon on top
                    if(drawOrder2[l] > 1 && levelStars[drawOrder2[l] - 2] < 1)
                        setTintColor(50, 0, 0, 0);
                    drawBitmapAnchored(identity(spriteX[drawOrder2[l]]), identity(spriteY[drawOrder2[l]]), backgroundImages[levelOrder[drawOrder2[l]]], 0, 0, 0);
                    if(drawOrder2[l] > 1 && levelStars[drawOrder2[l] - 2] < 1)
                    {
                        clearColorFilter();
                        drawBitmapAnchored(identity(spriteX[drawOrder2[l]] + 38), identity(spriteY[drawOrder2[l]] + 35), effectBitmaps[26], 100, 0, 0);
                    }
                }
                l++;
            } while(true);
            // The tutorial pointer shifts diagonally by animFrame3 times 5, so it moves 0, 5 and
            // 10 pixels as the frame cycles.
            if(tutorialFlags[0] != -1)
                drawBitmapAnchored(identity(spriteX[tutorialFlags[0] + 1] + animFrame3 * 5), identity(spriteY[tutorialFlags[0] + 1] + animFrame3 * 5), effectBitmaps[31], 100, 0, 2);
            // The current-stage marker is centred on stage 0's image and placed a quarter of the
            // way across for every other stage.
            if(stage == 0)
                index = backgroundImages[levelOrder[stage]].getWidth() / 2 + identity(spriteX[stage]);
            else
                index = backgroundImages[levelOrder[stage]].getWidth() / 4 + identity(spriteX[stage]);
            drawBitmapAnchored(index, (spriteY[stage] + backgroundImages[levelOrder[stage]].getHeight()) - identity(20), backgroundImages[0], 100, 0, 3);
            drawBitmapScaled(identity(index - 19), (identity(spriteY[stage]) + backgroundImages[levelOrder[stage]].getHeight()) - backgroundImages[0].getHeight() - identity(19) - identity(20), 3, iconBitmaps[17], blinkFrame, 100, 0, 0);
            drawBitmapAnchored(0, 0, effectBitmaps[32], 100, 0, 0);
            drawBitmapScaled(identity(1), screenHeight, 2, effectBitmaps[25], 0, 100, 0, 3);
            if(bonusCount3 == 1)
                drawBitmapAnchored(0, 0, cursorImages[0], 100, 0, 0);
            else
            if(bonusCount3 == 2)
                drawBitmapAnchored(0, 0, cursorImages[2], 100, 0, 0);
        }
        // The fade is drawn last so that it covers the whole map.
        if(countdownFlag > 0)
            drawFade(10);
    }

    /**
     * Clears the page and selected mission. Only odd stages below 10 unlock a cartoon: stage 3
     * sets cartoonUnlocks[1] to 1 if it was 0, and imageReady is set back to 0.
     */
    public void unlockMission()
    {
        pageIndex = 0;
        effectTick = 0;
        if(stage < 10 && stage % 2 == 1 && cartoonUnlocks[stage / 2] == 0)
        {
            cartoonUnlocks[stage / 2] = 1;
            imageReady = 0;
        }
    }

    public void loadMissionImages()
    {
        // bannerImages must hold no more than these six names, or the loop indexes past the array.
        String s[] = {
            "mission_button1", "mission_button2", "mission_line1", "mission_line2", "mission_star1", "mission_star2"
        };
        for(int i = 0; i < bannerImages.length; i++)
            bannerImages[i] = loadBitmap(s[i]);

        // Limits the cartoon check to the stages unlockMission can mark. A pending cartoon (1)
        // becomes shown (2) once the mission images load.
        if(stage >= 10)
            return;
        if(cartoonUnlocks[stage / 2] == 1)
            cartoonUnlocks[stage / 2] = 2;
    }

    public void recycleMissionImages()
    {
        for(int i = 0; i < bannerImages.length; i++)
            recycleBitmap(bannerImages[i]);

        for(int l = 0; l < bulletFrames2.length; l++)
            recycleBitmap(bulletFrames2[l]);

    }

    /**
     * Only acts when a gesture is pending, and skips it while this stage's cartoon is pending. Hit
     * tests run in priority order: top-left button, bottom-left half of the back button,
     * horizontal swipe, then the five mission banners. Reading cooldowns and enemyPosTable at
     * stage - 1 requires stage to be at least 1 here.
     */
    public void handleTouch()
    {
        if(heroSlots[4] != -1 || heroSlots[5] != -1)
        {
            if(cartoonUnlocks[stage / 2] != 1)
                if(0 <= heroSlots[0] && heroSlots[0] < effectBitmaps[32].getWidth() && 0 <= heroSlots[1] && heroSlots[1] < effectBitmaps[32].getHeight())
                    uiHandler.post(new GameView$3(this));
                else
                if(identity(1) <= heroSlots[0] && heroSlots[0] < identity(1) + effectBitmaps[25].getWidth() / 2 && screenHeight - effectBitmaps[25].getHeight() <= heroSlots[1] && heroSlots[1] < screenHeight)
                {
                    setScene(Scene.WORLDMAP);
                    setSoundPlaying(8, false);
                } else
                if(Math.abs(heroSlots[4] - heroSlots[0]) > screenWidth / 4 && cooldowns[stage - 1] > 5)
                {
                    // Swipe switches between the two mission pages
                    if(heroSlots[4] < heroSlots[0])
                        pageIndex = 1;
                    else
                        pageIndex = 0;
                } else
                {
                    for(int i = 0; i < 5; i++)
                    {
                        // Mission m = pageIndex*5+i is picked when the tap falls inside column i,
                        // whose width is half the banner image. Mission 0 is always selectable,
                        // and any other m needs enemyPosTable[stage - 1][m - 1] to be at least 1.
                        // Example: page 1, column 2 gives m 7, which checks entry 6.
                        if((centerX - identity(518) + identity(i * 205) > heroSlots[0] || heroSlots[0] >= (centerX - identity(518) + identity(i * 205)) + bannerImages[0].getWidth() / 2) || (identity(67) > heroSlots[1] || heroSlots[1] >= identity(67) + bannerImages[0].getHeight()) || (pageIndex * 5 + i != 0 && (pageIndex * 5 + i <= 0 || enemyPosTable[stage - 1][pageIndex * 5 + i - 1] < 1)))
                            continue;
                        effectTick = pageIndex * 5 + i;
                        setSoundPlaying(8, false);
                        setScene(Scene.SET);
                    }

                }
            resetSlots();
        }
    }

    /**
     * Steps the countdown, then cycles animFrame3 through 0, 1, 2. This happens while tutorial
     * flag 1 is set, or on page 0 once mission 4's entry is at least 1 and the stage cooldown
     * exceeds 5; && binds before ||.
     */
    public void advanceAnimation()
    {
        if(countdownFlag > 0)
            tickCountdown(10);
        if(tutorialFlags[1] != -1 || pageIndex == 0 && enemyPosTable[stage - 1][4] >= 1 && cooldowns[stage - 1] > 5)
        {
            animFrame3++;
            if(animFrame3 > 2)
                animFrame3 = 0;
        }
    }

    // Horizontal distance covered by a thrown object until it falls below the ground line
    int calcTravelX(int i, int j, int k, int l, int i1)
    {
        // k is the launch speed and l the angle in degrees; the cosine and sine split it into
        // fixed horizontal and starting vertical steps, and i1 is added to the vertical step on
        // each pass. The parameter i is not read.
        int j1 = 0;
        int k1 = identity((int)((double)k * Math.cos(((double)l * 3.1415926535897931D) / 180D)));
        int l1 = identity((int)((double)k * Math.sin(((double)l * 3.1415926535897931D) / 180D)));
        do
        {
            // The loop only ends when j passes the limit, so the inputs must make j grow past it.
            // If j starts past the limit, 0 is returned.
            if(j > identity(484))
                break;
            j1 += k1;
            j += l1;
            l1 += identity(i1);
            if(j > identity(484))
                break;
        } while(true);
        return j1;
    }

    /**
     * Ceiling division: a 7-character string with i = 3 gives 2, plus 1 for the remainder, so 3.
     * An empty string gives 0, and i = 0 throws ArithmeticException.
     */
    public int countLines(String s, int i)
    {
        int j = s.length() / i;
        if(s.length() % i != 0)
            j++;
        return j;
    }

    /**
     * Each character ORs its nibble into the low 4 bits, then the value shifts left 4 for every
     * character except the last. Characters that are not hex digits add 0 but still shift. With
     * ten characters the first two are shifted out of the 32-bit int.
     */
    public int parseHex(char ac[])
    {
        int i = 0;
        for(int j = 0; j < ac.length; j++)
        {
            if('0' <= ac[j] && ac[j] <= '9')
                i |= ac[j] - 48;
            else
            if('a' <= ac[j] && ac[j] <= 'f')
                i |= (ac[j] - 97) + 10;
            else
            if('A' <= ac[j] && ac[j] <= 'F')
                i |= (ac[j] - 65) + 10;
            if(j != ac.length - 1)
                i <<= 4;
        }

        return i;
    }

    /**
     * Opens name plus ".png" from the app assets. Any exception, including a missing file, leaves
     * the result null.
     */
    Bitmap loadBitmap(String s)
    {
        Bitmap bitmap = null;
        AssetManager assetmanager = getResources().getAssets();
        String s1 = (new StringBuilder(String.valueOf(s))).append(".png").toString();
        try
        {
            InputStream inputstream = assetmanager.open(s1);
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeStream(inputstream, null, options);
        }
        catch(Exception _ex) { }
        return bitmap;
    }

    public void initUnits()
    {
        // Fills slots 0 to 17, so upgrades must have at least 18 entries; the constructor
        // arguments are passed through unchanged.
        upgrades[0] = new Hero(this, 10, 200, 2, 10, 60, 8, 3, 0, 1000);
        upgrades[1] = new Hero(this, 8, 200, 2, 20, 80, 12, 3, 100, 1500);
        upgrades[2] = new Hero(this, 10, 400, 2, 20, 120, 25, 3, 1000, 3000);
        upgrades[3] = new Hero(this, 6, 300, 6, 4, 150, 30, 3, 5000, 2500);
        upgrades[4] = new Hero(this, 14, 150, 2, 50, 180, 50, 3, 20000, 4000);
        upgrades[5] = new Hero(this, 18, 350, 1, 50, 200, 40, 3, 40000, 5000);

        upgrades[6] = new Hero(this, 20, 300, 1, 40, 140, 60, 3, 80000, 8000);
        upgrades[7] = new Hero(this, 20, 200, 2, 15, 160, 30, 3, 50000, 10000);
        upgrades[8] = new Hero(this, 24, 550, 1, 25, 300, 90, 3, 100000, 20000);

        upgrades[9] = new Hero(this, 8, 250, 2, 8, 70, 10, 3, 5000, 1500);
        upgrades[10] = new Hero(this, 10, 200, 1, 16, 100, 20, 3, 5000, 3000);
        upgrades[11] = new Hero(this, 10, 500, 3, 20, 130, 30, 3, 10000, 2500);
        upgrades[12] = new Hero(this, 10, 350, 6, 6, 160, 40, 3, 20000, 4000);

        upgrades[13] = new Hero(this, 20, 250, 2, 45, 250, 60, 3, 50000, 5000);
        upgrades[14] = new Hero(this, 15, 200, 1, 40, 140, 30, 3, 100000, 8000);
        upgrades[15] = new Hero(this, 14, 400, 2, 8, 200, 60, 3, 150000, 10000);

        upgrades[16] = new Hero(this, 24, 200, 2, 10, 180, 50, 3, 120000, 20000);
        upgrades[17] = new Hero(this, 24, 600, 2, 10, 300, 90, 3, 200000, 25000);

        for(int i = 0; i < enemies.length; i++)
            enemies[i] = new Bullet(this);

    }

    /**
     * Maps 0 to 100 onto 0 to 255 with integer division: 50 gives 127 and 100 gives 255.
     */
    public void setAlphaPercent(int i)
    {
        int j = (i * 255) / 100;
        paint.setAlpha(j);
    }

    /**
     * side 10 hits the base at index 0 and side 20 the base at index 1; any other value does
     * nothing. Health is clamped at 0, and reaching 0 sets that side's death state to 6, plays
     * sound 7 and vibrates for 300.
     */
    public void damageBase(int side, int damage)
    {
        switch(side)
        {
        case 10: {
            addItem(10, 0, damage);
            baseHealth[0] -= damage;
            bonusPoints = 2;
            // The half-health trigger fires once, because it only runs while dialogTimer is 0. The
            // threshold comes from baseHpTable at itemCounts[1]/5, so a count of 7 uses entry 1.
            if(dialogTimer == 0 && baseHealth[0] <= baseHpTable[itemCounts[1] / 5] / 2)
                dialogTimer = 1;
            if(baseHealth[0] <= 0)
            {
                baseHealth[0] = 0;
                deathState1 = 6;
                setSoundPlaying(7, false);
                vibrate(300);
            }
            // Shows the tutorial overlay only the first time this base falls to 100 or below,
            // recorded in tutorialFlags[6].
            if(baseHealth[0] <= 100 && !needsRedraw && tutorialFlags[6] == 0)
            {
                scrollX = 0;
                tutorialFlags[6] = 1;
                setOverlay(Overlay.TUTO);
            }
        }break;

        case 20: {
            addItem(20, 0, damage);
            baseHealth[1] -= damage;
            hitState2 = 2;
            if(coinCount2 == 0 && baseHealth[1] <= baseHpMaxTable[difficulty] / 2)
                coinCount2 = 1;
            if(baseHealth[1] <= 0)
            {
                baseHealth[1] = 0;
                deathState2 = 6;
                setSoundPlaying(7, false);
                vibrate(300);
            }
        }break;
        }
    }

    /**
     * srcX and srcY are the destination point, and tilePosX and tilePosY are the top-left of the
     * region read from the bitmap. Empty sizes and null or recycled bitmaps draw nothing.
     */
    public void drawSprite(int srcX, int srcY, float cropWidth, int cropHeight, Bitmap bitmap2, float tilePosX, int tilePosY, int alpha, int flipMode, int anchorIndex)
    {
        if(bitmap2 == null)
            return;
        if(bitmap2.isRecycled())
            return;
        if(cropWidth <= 0.0F)
            return;
        if(cropHeight <= 0)
            return;
        
        // Moves the destination so the given point becomes the chosen anchor. Example for case 1:
        // a 40 by 30 region at (100, 100) is drawn from (80, 85). 0 and unlisted values keep the
        // top-left.
        switch(anchorIndex)
        {
        case 1:
            srcX = (int)((float)srcX - cropWidth / 2.0F);
            srcY -= cropHeight / 2;
            break;

        case 2:
            srcX = (int)((float)srcX - cropWidth);
            break;

        case 3:
            srcY -= cropHeight;
            break;

        case 4:
            srcX = (int)((float)srcX - cropWidth / 2.0F);
            break;

        case 5:
            srcY -= cropHeight / 2;
            break;

        case 6:
            srcX = (int)((float)srcX - cropWidth);
            srcY -= cropHeight / 2;
            break;

        case 7:
            srcX = (int)((float)srcX - cropWidth);
            srcY -= cropHeight;
            break;

        case 8:
            srcX = (int)((float)srcX - cropWidth / 2.0F);
            srcY -= cropHeight;
            break;
            
        }

        // Alpha is changed only below 100 and set back to 100 afterwards, so the shared Paint
        // stays opaque for later draws.
        if(alpha < 100)
            setAlphaPercent(alpha);
        if(flipMode == 0)
        {
            srcRect.top = (int)tilePosY;
            srcRect.left = (int)tilePosX;
            srcRect.right = (int)((float)(int)tilePosX + cropWidth);
            srcRect.bottom = (int)tilePosY + cropHeight;
            bounds.top = srcY;
            bounds.left = srcX;
            bounds.right = (int)((float)srcX + cropWidth);
            bounds.bottom = srcY + cropHeight;
            canvas.drawBitmap(bitmap2, srcRect, bounds, paint);
        } else
        {
            // Mirrored drawing: clip to the target area and flip through the matrix
            canvas.save();
            // The clip limits the flipped full bitmap to the destination box. With the negative
            // scale in mode 1, source column tilePosX maps to srcX + cropWidth and column tilePosX
            // + cropWidth maps to srcX, which mirrors the region into the box.
            canvas.clipRect(srcX, srcY, srcX + cropWidth, (float)srcY + (float)cropHeight);
            matrix.reset();
            if(flipMode == 1)
            {
                matrix.setTranslate((float)srcX + tilePosX + cropWidth, srcY);
                matrix.preScale(-1F, 1.0F);
            } else
            if(flipMode == 2)
            {
                matrix.setTranslate(srcX, (float)srcY + (float)tilePosY + (float)cropHeight);
                matrix.preScale(1.0F, -1F);
            } else
            if(flipMode == 3)
            {
                matrix.setTranslate((float)srcX + tilePosX + cropWidth, (float)srcY + (float)tilePosY + (float)cropHeight);
                matrix.preScale(-1F, -1F);
            }
            // Flags 3 turn on anti-aliasing and bitmap filtering for the transformed draw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.drawBitmap(bitmap2, matrix, paint);
            canvas.restore();
        }
        if(alpha < 100)
            setAlphaPercent(100);
    }

    /**
     * Takes the first inactive slot of the 100 and returns after filling one. When all slots are
     * active nothing is spawned. Kinds not listed keep the width and height left in that slot from
     * its last use.
     */
    public void spawnEffect(int i, int j, int k)
    {
        for(int l = 0; l < 100; l++)
        {
            if(effects[l].active)
                continue;
            effects[l].active = true;
            effects[l].kind = i;
            effects[l].lane = j;
            effects[l].y = k + 94;
            effects[l].age = 0;
            effects[l].phase = 0;
            effects[l].frame = 0;
            effects[l].target = -1;
            switch(i)
            {
            default:
                break;
           
			case 100:
				// The width is divided by the number of frames laid side by side in the sheet, for
				// example four for kind 100.
				effects[l].width = digitImages[7].getWidth() / 4;
				effects[l].height = digitImages[7].getHeight();
				break;
				
			case 104:
				effects[l].width = digitImages[7].getWidth() / 5;
				effects[l].height = digitImages[7].getHeight();
				break;
				
			case 102:
				effects[l].width = digitImages[5].getWidth() / 4;
				effects[l].height = digitImages[5].getHeight();
				break;
				
			case 103:
				effects[l].width = digitImages[8].getWidth();
				effects[l].height = digitImages[8].getHeight();
				break;
				
			case 101:
				effects[l].width = digitImages[5].getWidth();
				effects[l].height = digitImages[5].getHeight();
				// Kind 101 is raised by its own height, so k + 94 becomes its bottom edge.
				effects[l].y -= effects[l].height;
				break;
				
			case 201:
				effects[l].width = bombEffects[3].getWidth() / 7;
				effects[l].height = bombEffects[3].getHeight();
				break;
				
			case 200:
				effects[l].width = bombEffects[7].getWidth() / 2;
				effects[l].height = bombEffects[7].getHeight();
				break;
				
			case 0:
				effects[l].width = buttonIcons[2].getWidth();
				effects[l].height = buttonIcons[2].getHeight();
				break;
     
            }
            break; 
        }

    }

    // Builds a 0xAARRGGBB colour from an alpha percentage and RGB values and applies it as a tint
    public void setTintColor(int j, int k, int l, int i1)
    {
    	final char[] nibbleTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int[] channels = new int[4];
        char[] digits = new char[10];
       
        channels[0] = (j * 255) / 100;
        channels[1] = k;
        channels[2] = l;
        channels[3] = i1;
        // The "0x" prefix adds nothing to the parsed value, because '0' is zero and 'x' matches no
        // hex range.
        digits[0] = '0';
        digits[1] = 'x';
        for(int j1 = 0; j1 < 4; j1++)
        {
            digits[j1 * 2 + 2] = nibbleTable[channels[j1] / 16];
            digits[j1 * 2 + 2 + 1] = nibbleTable[channels[j1] % 16];
        }

        int k1 = parseHex(digits);
        paint.setColorFilter(new PorterDuffColorFilter(k1, android.graphics.PorterDuff.Mode.SRC_ATOP));
    }
}
