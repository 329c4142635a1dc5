/*
 * Draws one player character onto a SurfaceView each frame and picks which damaged enemies ahead
 * of the player it should target. drawPlayer reads the shared player, enemies and castles state
 * and the loaded bitmap arrays. It draws in layers: an optional tint, the body sprite chosen by
 * player.state and player.kind, removal of the tint, skill effects, timed overlays, charge effects
 * tied to enemies, the guard effect, a health bar and up to five popup numbers. assignTargets
 * fills player.targets slots 1 to 10 from the enemies array, and drawTiles passes every
 * unitSprites bitmap to recycleBitmap.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Most drawing goes through drawBitmapScaled, whose sixth argument is the value the bomb code
 * names alphaValue. It is 100 for normal drawing and 50 in the special cases noted below.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback{
    /**
     * Sheets 0 through 5 are all indexed below, and playerSprites[player.spriteIndex] also sets
     * the height of the overhead elements, so the array must keep six loaded entries.
     */
    Bitmap[] playerSprites = new Bitmap[6];

    int cellWidth;
    /**
     * actionFrames is indexed by player.kind, frameLimits by player.frameIndex in the 被攻击 state,
     * and attackOffsets and defenseOffsets by player.guardStage, so each array must cover those
     * ranges.
     */
    int[] actionFrames, frameLimits, attackOffsets, defenseOffsets;
    /**
     * Added to every x coordinate drawn here so the player and its effects shift together; y
     * values never get it.
     */
    int scrollX;
    int animFrame, animStep;
    static int frame;
    static String statusText;

    Bitmap[][] unitSprites;
    Bitmap[] effectBitmaps;
    Bitmap[] effectImages2;
    Bitmap[] bossImages;
    Bitmap[] buttonIcons;
    Bitmap[] arrowFrames;
    Bitmap[] bombEffects;
    Bitmap[] bannerBitmaps;
    Bitmap[] chargeEffects;

    /**
     * drawPlayer and assignTargets both loop over indexes 0 to 99, so this array must hold at
     * least 100 non-null entries.
     */
    UnitState[] enemies;
    /**
     * Only castles[0].bounds[0] is read here, as the reference edge for the kind 0 red tint.
     */
    Trigger[] castles;
    Player player;

    /**
     * Draws nothing unless player.active is set. After the body sprite, the same tint conditions
     * are tested again so the filter is cleared exactly when it was set. This keeps it from
     * carrying over onto the effect layers.
     */
    public void drawPlayer() {

        if (player.active) {

            // jumpHeights ends as {4, 0, 0}, and specialJumps gives the y offset for later hit
            // frames. Both are indexed by player.kind, so kind must be 0, 1 or 2.
            int[] jumpHeights = new int[3];
            jumpHeights[0] = 4;
            int[] specialJumps = {61, 54, 44};

            // The tint applies only on ticks where tintTimer is a positive multiple of 5, for
            // example 10 or 5 but not 7. This branch takes precedence over the red one.
            if ((player.tintTimer > 0) && (player.tintTimer % 5 == 0)){
                setTintColor(50, 150, 0, 255);

            }else if ((player.guarding && (player.guardStage == 0 || player.guardStage == 2)) ||
                    (player.kind == 0 && castles[0].bounds[0] - 100 < player.hitPositions[0] && player.hitPositions[0] <= castles[0].bounds[0] - 2)){
                // Red is used while guarding in stage 0 or 2, or for kind 0 when hitPositions[0]
                // is within 100 of the castle edge. With bounds[0] = 500, that range is 401 to 498
                // inclusive.
                setTintColor(50, 255, 0, 0);
            }


            // 人物绘制

            switch (player.state) {

                // Kinds 0 and 1 step through sheet 0, with actionFrames supplying the frame count.
                // Kind 2 loops 12 frames of sheet 2 using frameIndex modulo 12.
                case 静止开始:
                    if ((player.kind == 0) || (player.kind == 1)) {
                        drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), actionFrames[player.kind],
                                playerSprites[0], player.frameIndex, 100, player.flip, 8);
                    }else {
                        drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 12,
                                playerSprites[2], player.frameIndex % 12, 100, player.flip, 8);
                    }
                    break;

                case 被攻击:
                    // Selects the sheet pair: kind 2 uses sheets 0 and 1, and kinds 0 and 1 use
                    // sheets 2 and 3.
                    int meleeAttackInc = player.kind == 2 ? 0 : 2;

                    // frameLimits maps frameIndex to a combined frame number. Values 0 to 2 come
                    // from the first sheet at the base height. Values 3 and up come from the
                    // second sheet, shifted down by 3 and placed at specialJumps. For example,
                    // value 4 draws frame 1 of the second sheet, and value 5 draws frame 2 with 50
                    // instead of 100.
                    if (frameLimits[player.frameIndex] < 3) {
                        drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 3,
                                playerSprites[meleeAttackInc], frameLimits[player.frameIndex], 100, player.flip, 8);
                    } else if ((3 <= frameLimits[player.frameIndex]) && (frameLimits[player.frameIndex] < 5)) {
                        drawBitmapScaled(player.x + scrollX, player.y + scale(specialJumps[player.kind]), 3,
                                playerSprites[meleeAttackInc + 1], frameLimits[player.frameIndex] - 3, 100, player.flip, 8);
                    } else {
                        drawBitmapScaled(player.x + scrollX, player.y + scale(specialJumps[player.kind]), 3,
                                playerSprites[meleeAttackInc + 1], frameLimits[player.frameIndex] - 3, 50, player.flip, 8);
                    }
                    break;

                case 低血狂暴:
                    int rageFrameCount;
                    int facingDirection;

                    // facingDirection holds a playerSprites index here. Kinds 0 and 1 loop 10
                    // frames of sheet 4, and kind 2 loops 12 frames of sheet 2.
                    if ((player.kind == 0) || (player.kind == 1)) {
                        facingDirection = 4;
                        rageFrameCount = 10;
                    }else {
                        facingDirection = 2;
                        rageFrameCount = 12;
                    }

                    drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), rageFrameCount,
                            playerSprites[facingDirection], player.frameIndex % rageFrameCount, 100, player.flip, 8);
                    break;

                case 超远距攻击:
                    int distantFacingDirection;
                    // Kinds 0 and 1 use sheet 5 and kind 2 uses sheet 2. Both branches below loop
                    // 12 frames with frameIndex modulo 12.
                    distantFacingDirection = (player.kind == 0) || (player.kind == 1) ? 5 : 2;


                    if ((player.kind == 0) || (player.kind == 1)) {

                        drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 12,
                                playerSprites[distantFacingDirection], player.frameIndex % 12, 100, player.flip, 8);
                    }else {
                        drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 12,
                                playerSprites[distantFacingDirection], player.frameIndex % 12, 100, player.flip, 8);
                    }

                    break;

                case 远距攻击:
                    switch (player.kind) {
                        case 0:
                            // For kind 0, skillMode 1 plays frames 0 to 2 of an 8-frame strip on
                            // sheet 1, then shows frame 0 for any later frameIndex. skillMode 2
                            // repeats the 静止开始 drawing, and other modes draw no body.
                            if (player.skillMode == 1) {
                                if (player.frameIndex <= 2)
                                    drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 8,
                                            playerSprites[1], player.frameIndex, 100, player.flip, 8);
                                else
                                    drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 8,
                                            playerSprites[1], 0, 100, player.flip, 8);
                            } else if (player.skillMode == 2){
                                drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), actionFrames[player.kind],
                                        playerSprites[0], player.frameIndex, 100, player.flip, 8);
                            }
                            break;
                        case 1:
                            if (player.skillMode == 1) {
                                drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 8,
                                        playerSprites[1], player.frameIndex, 100, player.flip, 8);
                            } else if (player.skillMode == 2){
                                // Kind 1 in skillMode 2 plays frames 0 to 3 of a 5-frame strip on
                                // sheet 0 and stays on frame 3 once frameIndex passes 3.
                                if (player.frameIndex <= 3)
                                    drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 5, playerSprites[0], player.frameIndex, 100, player.flip, 8);
                                else
                                    drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 5, playerSprites[0], 3, 100, player.flip, 8);

                            }
                            break;
                        case 2:
                            // The strip is declared as 12 frames, but frameIndex modulo 4 cycles
                            // only the first four.
                            drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 12,
                                    playerSprites[2], player.frameIndex % 4, 100, player.flip, 8);
                            break;
                    }
                    break;

                default:
                    break;
            }

            // 清除色彩

            if ((player.tintTimer > 0) && (player.tintTimer % 5 == 0)){
                clearColorFilter();

            }else if ((player.guarding && (player.guardStage == 0 || player.guardStage == 2)) ||
                    (player.kind == 0 && castles[0].bounds[0] - 100 < player.hitPositions[0] && player.hitPositions[0] <= castles[0].bounds[0] - 2)){

                clearColorFilter();
            }


            // 技能特效绘制

            switch (player.state) {
                case 静止开始:
                    switch (player.kind) {
                        case 0:
                            if (player.frameIndex == 2){
                                // Kind 0 shows the two frames of effectImages2[3] only on body
                                // frames 2 and 3. Its position is taken from one eighth of sheet
                                // 0's width and the sheet's full height, so it follows that
                                // sheet's size.
                                drawBitmapScaled(
                                        player.x + scrollX - playerSprites[0].getWidth() / 8 + scale(31), player.y + scale(3) - playerSprites[0].getHeight() + scale(43),
                                        2, effectImages2[3], 0, 100, 0, 0);
                            }else if (player.frameIndex == 3){
                                drawBitmapScaled(
                                        player.x + scrollX - playerSprites[0].getWidth() / 8 + scale(38), player.y + scale(3) - playerSprites[0].getHeight() + scale(66),
                                        2, effectImages2[3], 1, 100, 0, 0);
                            }
                            break;
                        case 2:
                            // Kind 2 overlays the six frames of bossImages[1] in step with body
                            // frames 0 to 5, offset by scale(20) in y.
                            if (0 <= player.frameIndex && player.frameIndex <= 5){
                                drawBitmapScaled(
                                        player.x + scrollX, player.y + scale(jumpHeights[player.kind]) + scale(20),
                                        6, bossImages[1], player.frameIndex, 100, player.flip, 8);
                            }
                            break;
                    }
                    break;


                case 远距攻击:
                    // Each effect frame is the body frame minus the start of its window. Kind 0
                    // maps frames 2 to 6 onto buttonIcons[3] frames 0 to 4. Kind 1 maps frames 1
                    // to 5 onto buttonIcons[0] frames 0 to 4, shifted by scale(40) in x. Kind 2
                    // maps frames 1 to 6 onto frames 0 to 5.
                    switch (player.kind) {
                        case 0:
                            if (player.skillMode == 1 && (2 <= player.frameIndex) && (player.frameIndex <= 6)) {
                                drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]), 5, buttonIcons[3],
                                        player.frameIndex - 2, 100, 0, 8);
                            }
                            break;
                        case 1:
                            if (player.skillMode == 2 && (1 <= player.frameIndex) && (player.frameIndex <= 5)) {
                                drawBitmapScaled(player.x + scrollX + scale(40), player.y + scale(jumpHeights[player.kind]) + scale(20),
                                        5, buttonIcons[0], player.frameIndex - 1, 100, 0, 8);
                            }
                            break;
                        case 2:
                            if (player.skillMode == 1 && (1 <= player.frameIndex) && (player.frameIndex <= 6)) {
                                drawBitmapScaled(player.x + scrollX, player.y + scale(jumpHeights[player.kind]) + scale(20),
                                        6, buttonIcons[0], player.frameIndex - 1, 100, 0, 8);
                            }
                            break;
                    }
                    break;


                default:
                    break;
            }

            if (player.bombTimer > 0) {
                int alphaValue = 100;
                // Only the tick where bombTimer is exactly 60 uses 50; all other ticks use 100.
                // The ground effect loops six frames with bombTimer modulo 6.
                if (player.bombTimer == 60)
                    alphaValue = 50;
                drawBitmapScaled(player.x + scrollX, player.y + 20,
                        6, bombEffects[5], player.bombTimer % 6, alphaValue,
                        0, 8);
                // The overhead marker sits 60 above the current sheet's height and moves 5 on odd
                // timer values, so it alternates position every tick.
                drawBitmapAnchored(player.x + scrollX,
                        player.y - playerSprites[player.spriteIndex].getHeight() - 60 + (player.bombTimer % 2) * 5,
                        arrowFrames[5], alphaValue,
                        0, 4);
            }

            if (player.cannonTimer > 0) {
                int alphaValue = 100;
                // Same rule as the bomb overlay, but 50 is used only when cannonTimer equals 40.
                if (player.cannonTimer == 40)
                    alphaValue = 50;
                drawBitmapAnchored(player.x + scrollX,
                        player.y - playerSprites[player.spriteIndex].getHeight() - 60+ (player.cannonTimer % 2) * 5,
                        arrowFrames[6], alphaValue,
                        0, 4);
                // cannonTimer 40 gives frame 0 and 35 gives frame 5 of arrowFrames[7]; for
                // example, 38 gives frame 2.
                if (player.cannonTimer >= 35){
                    drawBitmapScaled(player.x + scrollX, player.y + 20,
                            6, arrowFrames[7], 40 - player.cannonTimer, 100,
                            0, 8);
                }
            }

            if (player.reinforceTimer > 0) {
                // The 12-frame banner has three phases. Values 59 to 51 map to frames 0 to 8,
                // values 50 to 3 stay on frame 9, and values 2 and 1 map to frames 10 and 11
                // through 12 - timer. Values of 60 and above draw nothing.
                if (51 <= player.reinforceTimer && player.reinforceTimer <= 59){
                    drawBitmapScaled(player.x + scrollX, player.y + scale(4) + scale(30),
                            12, bannerBitmaps[1], 59 - player.reinforceTimer, 100,
                            0, 8);
                }else if (3 <= player.reinforceTimer && player.reinforceTimer <= 50) {
                    drawBitmapScaled(player.x + scrollX, player.y + scale(4) + scale(30),
                            12, bannerBitmaps[1], 9, 100,
                            0, 8);
                }else if (1 <= player.reinforceTimer && player.reinforceTimer <= 2) {
                    drawBitmapScaled(player.x + scrollX, player.y + scale(4) + scale(30),
                            12, bannerBitmaps[1], 12 - player.reinforceTimer, 100,
                            0, 8);
                }
            }

            // 敌方种类为 7 的单位在完全显示时，于玩家位置绘制充能特效
            for (int i = 0; i < 100; i++) {
                if (enemies[i].kind % 9 == 7) {
                    if (enemies[i].visible && (enemies[i].opacity == 100)) {
                        // effectFrame 5 to 11 selects charge frames 0 to 6. The effect is drawn at
                        // the player's position, not at the enemy's.
                        if ((5 <= enemies[i].effectFrame && enemies[i].effectFrame <= 11)){
                            drawBitmapScaled(
                                    player.x + scrollX, player.y + scale(20),
                                    7, chargeEffects[2], enemies[i].effectFrame - 5, 100, 0, 8);
                        }
                    }
                }
            }

            if (player.guarding){
                // guardStage selects the x offset, the y offset and the frame of the 3-frame guard
                // strip, so it must be 0, 1 or 2.
                byte order = player.guardStage;
                drawBitmapScaled(player.x + scrollX + player.width / 2 + attackOffsets[order],
                        player.y + defenseOffsets[order], 3, effectImages2[4], order,
                        100, 1, 7);
            }

            // 生命条
            drawBitmapAnchored(player.x + scrollX - effectBitmaps[11].getWidth() / 2, player.y - playerSprites[player.spriteIndex].getHeight() - scale(25),
                    effectBitmaps[11], 100, 0, 0);
            // The fill width is health * 88 / maxHealth in integer math before scale(), inset by
            // scale(4) inside the frame. Health 50 of 200 gives 22, and health 1 of 200 gives 0.
            // maxHealth must be nonzero, or the integer division throws ArithmeticException.
            drawSprite(player.x + scrollX - effectBitmaps[11].getWidth() / 2 + scale(4), player.y - playerSprites[player.spriteIndex].getHeight() - scale(25) + scale(4),
                    scale(player.health * 88 / player.maxHealth), effectBitmaps[12].getHeight(), effectBitmaps[12], 0.0F, 0, 100, 0, 0);


            // 状态数字

            int[] offsetX = new int[5];
            // offsetX ends as {0, -10, -20, -30, -40} and offsetY as {-20, -25, -15, 0, 20}. Both
            // are indexed by a popup's slot value, so slot values must stay from 0 to 4.
            offsetX[1] = -10;
            offsetX[2] = -20;
            offsetX[3] = -30;
            offsetX[4] = -40;

            int[] offsetY = new int[5];
            offsetY[0] = -20;
            offsetY[1] = -25;
            offsetY[2] = -15;
            offsetY[4] = 20;

            for (int i = 0; i < 5; i++) {
                // A negative slot marks an unused popup entry. Slot 0 passes 150 where the others
                // pass 0, and slot 4 draws with 50 instead of 100.
                if (player.popupSlots[i] >= 0) {
                    if (player.popupSlots[i] == 0){
                        drawNumber(player.x + scrollX + offsetX[player.popupSlots[i]],
                                player.y - playerSprites[player.spriteIndex].getHeight() + offsetY[player.popupSlots[i]], 10,
                                effectBitmaps[22], player.popupValues[i], 0, 0, false, 150, 100);}
                    else if (1 <= player.popupSlots[i] && player.popupSlots[i] <= 3){
                        drawNumber(player.x + scrollX + offsetX[player.popupSlots[i]],
                                player.y - playerSprites[player.spriteIndex].getHeight() + offsetY[player.popupSlots[i]], 10,
                                effectBitmaps[22], player.popupValues[i], 0, 0, false, 0, 100);
                    }else {
                        drawNumber(player.x + scrollX + offsetX[player.popupSlots[i]],
                                player.y - playerSprites[player.spriteIndex].getHeight() + offsetY[player.popupSlots[i]], 10,
                                effectBitmaps[22], player.popupValues[i], 0, 0, false, 0, 50);
                    }
                }
            }
        }
    }

    /**
     * Resets player.targets slots 1 to 10 to -1 and refills them with enemy indexes. An enemy
     * qualifies only if it is active, its kind modulo 9 is not 7, its x is greater than the
     * player's, and its health is below healthLimit. Slot 0 is never touched here.
     */
    public void assignTargets() {
        int assignedCount = 0;

        for (int i = 1; i < 11; i++) {
            player.targets[i] = -1;
        }


        for (int i = 0; i < 100; i++) {
            if ((enemies[i].active) &&
                    (enemies[i].kind % 9 != 7) && (enemies[i].x > player.x) &&
                    (enemies[i].health < enemies[i].healthLimit)) {
                // All slots were just reset, so while filling, the first free slot is always the
                // next one in order. assignedCount stops at 10, so every later candidate takes the
                // replacement branch, where every slot already holds a valid index.
                if (assignedCount < 10) {
                    for (int j = 1; j < 11; j++) {
                        if (player.targets[j] == -1) {
                            player.targets[j] = i;
                            break;
                        }
                    }

                    assignedCount++;
                }else {
                    // 已满 10 个目标时，替换第一个比当前敌人更靠后的目标
                    for (int j = 1; j < 11; j++) {
                        // If slots 1 and 2 hold enemies at x 300 and 500, an enemy at 400 replaces
                        // slot 2. The scan stops at the first match, which is not necessarily the
                        // farthest target.
                        if (enemies[i].x < enemies[player.targets[j]].x) {
                            player.targets[j] = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls recycleBitmap on every bitmap, row by row, and draws nothing. unitSprites and each of
     * its rows must be non-null.
     */
    public void drawTiles() {
        for (int i = 0; i < unitSprites.length; i++) {
            {
                for (int j = 0; j < unitSprites[i].length; j++) {
                    recycleBitmap(unitSprites[i][j]);
                }
            }
        }
    }
}
