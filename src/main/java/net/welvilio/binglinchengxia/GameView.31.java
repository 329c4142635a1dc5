/*
 * Renders one frame of a three-scene illustrated intro on a SurfaceView: animStep picks the scene
 * and animFrame picks where each sprite sits in that frame. drawIntro2 looks up sprite positions
 * in per-sprite coordinate tables and draws backgrounds, then sprites, then a full-screen overlay,
 * in paint order. It then draws two or three caption lines chosen by the static language value.
 * Callers must set animStep and animFrame and fill frameImages and every table before calling,
 * because each lookup indexes them directly.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Holds the intro's animation state and assets as instance fields; only message and language are
 * static, so one language setting applies to every instance.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback{

    static String message;

    //语言：0 韩语，1 英语，2 日语，其他为中文
    public static int language = 0;

    /**
     * Selects the scene in drawIntro2; only 0, 1 and 2 draw a scene or caption, and any other
     * value leaves just the frameImages[16] overlay.
     */
    int animStep;
    /**
     * Frame counter within a scene, used as a pair index into most tables, so frame n reads
     * elements 2n and 2n+1; for example frame 3 reads hitBoxA[6] and hitBoxA[7].
     */
    int animFrame;

    float scale;

    /**
     * drawIntro2 reads indices 0 to 18, so this needs at least 19 entries; index 17 is reused by
     * several layers and 18 by both scene 0 and scene 2.
     */
    Bitmap[] frameImages;

    //以下坐标表中，每两个元素为一组 (x, y)
    int[] hitBoxA;
    /**
     * hitBoxA, hitBoxB and hitBoxC are read at animFrame in scenes 0 and 1, so each needs one pair
     * per frame those scenes reach.
     */
    int[] hitBoxB;
    int[] hitBoxC;
    /**
     * Only pairs 0 to 2 are read, via animFrame%3, so six entries suffice.
     */
    int[] birdPositions;
    /**
     * Read only while animFrame is below 6, so at most six pairs are used.
     */
    int[] cloudPositions;
    /**
     * Read for frames 1 and 2 at pair animFrame-1, so two pairs are used.
     */
    int[] buttonPosA;
    /**
     * Read from frame 16 onward at pair animFrame-16; frame 18 reads elements 4 and 5.
     */
    int[] buttonPosB;
    /**
     * Read in scene 1 for frames 11 and 12 only, at pair animFrame-11.
     */
    int[] buttonPosC;
    /**
     * Read in scene 1 from frame 12 onward at pair animFrame-12.
     */
    int[] bubblePositions;
    /**
     * Cycled every six frames by animFrame%6; frame 7 reads pair 1, elements 2 and 3.
     */
    int[] cursorPath;
    /**
     * crewPositions, arrowPos, cashPos and oarPositions are read at animFrame in scene 2 only.
     */
    int[] crewPositions;
    int[] arrowPos;
    int[] oarPositions;
    /**
     * Like birdPositions, only pairs 0 to 2 are read, via animFrame%3.
     */
    int[] barPos;
    int[] cashPos;


    /**
     * Draws back to front, so each call paints over the earlier ones; reordering calls changes
     * which sprite ends up on top.
     */
    void drawIntro2(){
        switch(animStep){
            case 0:
                //第一大幕
                drawBitmapAnchored(identity(185), identity(332),frameImages[0],100,0,3);
                // When animFrame%3 is 0 the bird uses sub-frame 1, otherwise sub-frame 0; its
                // position also comes from pair animFrame%3, so frame 4 uses pair 1 with sub-frame
                // 0.
                if(animFrame%3 == 0){
                    drawBitmapScaled(identity(birdPositions[animFrame%3*2]), identity(birdPositions[animFrame%3*2+1]),2, frameImages[18],1,100,0,3);
                }else{
                    drawBitmapScaled(identity(birdPositions[animFrame%3*2]), identity(birdPositions[animFrame%3*2+1]),2, frameImages[18],0,100,0,3);
                }
                // This lower copy of frameImages[17] sits beneath everything drawn before the
                // hitBoxC layer.
                drawBitmapAnchored(identity(hitBoxA[animFrame*2]), identity(hitBoxA[animFrame*2+1]),frameImages[17],100,0,3);
                if(animFrame<6){
                    drawBitmapAnchored(identity(cloudPositions[animFrame*2]),  identity(cloudPositions[animFrame*2+1]),frameImages[2],100, 0,3);
                }
                drawBitmapAnchored(identity(hitBoxB[animFrame*2]), identity(hitBoxB[animFrame*2+1]),frameImages[5],100,0,3);
                if(1<=animFrame&&animFrame<=2){
                    drawBitmapAnchored(identity(buttonPosA[(animFrame-1)*2]), identity(buttonPosA[(animFrame-1)*2+1]),frameImages[3],100,0,3);
                }
                // Frames 14 to 16 step through sub-frames 0 to 2 of frameImages[1] at one fixed
                // point; frame 15 draws sub-frame 1.
                if(14<=animFrame&&animFrame<=16){
                    drawBitmapScaled(identity(227),identity(309),3,frameImages[1],(animFrame-14),100,0,3);
                }

                // There is no upper bound here, so buttonPosB must hold a pair for every frame
                // from 16 up to the last one this scene reaches.
                if(animFrame>=16){
                    drawBitmapAnchored(identity(buttonPosB[(animFrame-16)*2]), identity(buttonPosB[(animFrame-16)*2+1]),frameImages[4],100,0,3);
                }
                // Same image as the hitBoxA layer but drawn last in the scene with flag argument
                // 1, so it covers the scene's other sprites.
                drawBitmapAnchored(identity(hitBoxC[animFrame*2]), identity(hitBoxC[animFrame*2+1]),frameImages[17],100,1,3);
                break;
            case 1:
                //第二大幕
                drawBitmapAnchored(identity(185), identity(332),frameImages[6],100,0,3);
                drawBitmapAnchored(identity(hitBoxA[animFrame*2]), identity(hitBoxA[animFrame*2+1]),frameImages[11],100, 0,3);
                if(animFrame<6){
                    drawBitmapAnchored(identity(cloudPositions[animFrame*2]),  identity(cloudPositions[animFrame*2+1]),frameImages[2],100, 0,3);
                }
                drawBitmapAnchored(identity(hitBoxB[animFrame*2]), identity(hitBoxB[animFrame*2+1]),frameImages[9],100,0,3);
                // Frame 11 uses pair 0 and frame 12 uses pair 1 of buttonPosC.
                if(11<=animFrame&&animFrame<=12){
                    drawBitmapAnchored(identity(buttonPosC[(animFrame-11)*2]), identity(buttonPosC[(animFrame-11)*2+1]),frameImages[10],100,0,3);
                }
                // From frame 12 the bubble moves one pair per frame and loops sub-frames 0 to 3;
                // frame 15 draws pair 3 with sub-frame 3, and frame 16 draws pair 4 with sub-frame
                // 0.
                if(animFrame>=12){
                    drawBitmapScaled(identity(bubblePositions[(animFrame-12)*2]), identity(bubblePositions[(animFrame-12)*2+1]),4, frameImages[7],(animFrame-12)%4,100,0,3);
                }
                drawBitmapAnchored(identity(hitBoxC[animFrame*2]), identity(hitBoxC[animFrame*2+1]),frameImages[11],100,1, 3);
                // Drawn last in this scene, so frameImages[8] appears above all the other sprites
                // in it.
                drawBitmapAnchored(identity(cursorPath[(animFrame%6)*2]), identity(cursorPath[(animFrame%6)*2+1]),frameImages[8],100,0,3);
                break;
            case 2:

                //第三大幕
                drawBitmapAnchored(identity(185), identity(332), frameImages[12], 100, 0,3);
                // Unlike scene 0, sub-frame 1 is shown when animFrame%3 is 1, and this sprite
                // passes flag argument 1.
                if(animFrame%3==1){
                    drawBitmapScaled(identity(barPos[(animFrame%3)*2]), identity(barPos[(animFrame%3)*2+1]),2, frameImages[18],1,100,1,3);
                }else{
                    drawBitmapScaled(identity(barPos[(animFrame%3)*2]), identity(barPos[(animFrame%3)*2+1]),2, frameImages[18],0,100,1,3);
                }
                drawBitmapAnchored(identity(crewPositions[animFrame*2]), identity(crewPositions[animFrame*2+1]),frameImages[17],100,0,3);
                drawBitmapAnchored(identity(arrowPos[animFrame*2]), identity(arrowPos[animFrame*2+1]),frameImages[9],100,0,3);
                drawBitmapAnchored(identity(cashPos[animFrame*2]), identity(cashPos[animFrame*2+1]),frameImages[14],100,0,3);
                drawBitmapAnchored(identity(oarPositions[animFrame*2]), identity(oarPositions[animFrame*2+1]),frameImages[17],100,1,3);
                // Fixed-position sprite drawn after the moving layers, so it covers any of them
                // that overlap it.
                drawBitmapAnchored(identity(414), identity(334),frameImages[13], 100, 0,3);

                break;

        }
        // Takes raw coordinates and last argument 0 instead of identity values and 3. It is drawn
        // for every animStep after the scene, so it covers all sprites but not the captions.
        drawBitmapAnchored(0, 0,frameImages[16],100,0,0);

        // Captions are drawn after the overlay so they stay visible; every branch starts at y 350,
        // steps 20 per line and passes 255,255,255 and size 18.
        if(language == 0){
            switch(animStep){
                case 0:

                    drawText(identity(130), identity(350),"\ud669\uc81c\uc758 \uba85\uc744 \ubc1b\uc544 \uc2e0\ub300\ub959\uc744 \ucc3e\uae30 \uc704\ud574 \ubc14\ub2e4\ub85c \ub098\uc624\uac8c \ub41c \uc288\ud305", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\uc6cc\ub9ac\uc5b4\ud638. \uadf8\ub7ec\ub098 \ubc14\ub2e4\ub294 \uc6b0\ub9ac\ub97c \ubc18\uae30\uc9c0 \uc54a\uc558\ub2e4. \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 1:
                    drawText(identity(130), identity(350),"\ud5d8\ub09c\ud55c \ud30c\ub3c4\uc640 \uc2ec\uc220\uad83\uc740 \ub0a0\uc528\uac00 \ubc30\ub97c \ub36e\uce58\uae30\ub97c \uc218\uc2ed\ubc88. \uacb0\uad6d", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\uc5d0\ub294 \ubc30\uac00 \ud0c0\ubc84\ub9b0\ub2e4\ub294 \ucd5c\uc545\uc758 \uc0c1\ud669\uae4c\uc9c0 \uacaa\uac8c \ub418\uc5c8\ub2e4. \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 2:
                    drawText(identity(130), identity(350),"\uadf8\ub798\ub3c4 \uc6b0\ub9b0 \ud3ec\uae30 \ud558\uc9c0 \uc54a\uc558\uace0, \ub9c8\uce68\ub0b4 \uc2e0\ub300\ub959\uc5d0 \ub3c4\ub2ec\ud558\uac8c \ub418", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\uc5c8\ub2e4. \uadf8\ub7ec\ub098 \uadf8\uacf3\uc740 \uc6b0\ub9ac\uac00 \uc0dd\uac01\ud558\ub358 \uacf3\uc774 \uc544\ub2c8\uc5c8\ub2e4. \u25bc", 100, 255,255,255, 0, false, 18);
                    break;

            }
        }
        else if(language == 1){
            // Only this branch places text at x 400 and passes argument 1 instead of 0, and its
            // scene 0 uses three lines instead of two.
            switch(animStep){
                case 0:
                    drawText(identity(400), identity(350),"Commissioned by the emperor to find the New land,", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(370),"ShootingWarrior was forced to come to the sea.", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(390),"But the sea did not expect to see us. \u25bc", 100, 255,255,255, 1, false, 18);
                    break;
                case 1:
                    drawText(identity(400), identity(350),"Steep wave and the bad weather attacks ship dozens of times.", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(370),"At last the ship was burned away. It\u2019s the worst experience. \u25bc", 100, 255,255,255, 1, false, 18);
                    break;
                case 2:
                    drawText(identity(400), identity(350),"But we did not give up and finally we reached the New Land.", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(370),"However, the New Land was not the place we imagined before. \u25bc", 100, 255,255,255, 1, false, 18);
                    break;

            }
        }
        else if(language == 2){
            switch(animStep){
                case 0:

                    drawText(identity(130), identity(350),"\u7687\u5e1d\u306e\u547d\u3092\u53d7\u3051\u3001\u65b0\u5927\u9678\u3092\u63a2\u3059\u65c5\u306b\u51fa\u305f\u30b7\u30e5\u30fc\u30c6\u30a3\u30f3\u30b0\u30a6\u30a9\u30fc\u30ea\u30a2\u53f7\u3002", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u3057\u304b\u3057\u3001\u6d77\u306f\u5f7c\u3089\u3092\u6b53\u8fce\u3057\u306a\u304b\u3063\u305f\u3002 \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 1:
                    drawText(identity(130), identity(350),"\u8352\u3044\u6ce2\u3068\u6fc0\u3057\u3044\u5929\u6c17\u304c\u8239\u3092\u8972\u3063\u3066\u304f\u308b\u3053\u3068\u6570\u5341\u56de\u3002\u7d50\u5c40\u306f\u8239\u304c", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u71c3\u3048\u3066\u3057\u307e\u3046\u3068\u3044\u3046\u6700\u60aa\u306e\u72b6\u6cc1\u307e\u3067\u7d4c\u9a13\u3057\u305f\u3002 \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 2:
                    drawText(identity(130), identity(350),"\u305d\u308c\u3067\u3082\u6211\u3005\u306f\u8ae6\u3081\u305a\u306b\u524d\u306b\u9032\u3093\u3060\u7d50\u679c\u3001",100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u9042\u306b\u65b0\u5927\u9678\u306b\u5230\u9054\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u305f\u3002 \u25bc", 100, 255,255,255, 0, false, 18);
                    break;

            }
        }
        else{
            // Fallback for every language value not matched above, including negative ones.
            switch(animStep){
                case 0:

                    drawText(identity(130), identity(350),"\u53d7\u7687\u5e1d\u4e4b\u547d\uff0c\u4e3a\u5bfb\u627e\u65b0\u5927\u9646\u6765\u5230\u5927\u6d77\u91cc\u7684", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u7a81\u51fb\u6218\u58eb\u53f7\u3002\u4f46\u5927\u6d77\u597d\u50cf\u5e76\u4e0d\u6b22\u8fce\u6211\u4eec\u3002\u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 1:
                    drawText(identity(130), identity(350),"\u5de8\u5927\u7684\u6d77\u6d6a\u548c\u6076\u52a3\u7684\u5929\u6c14\u65e0\u6570\u6b21\u5730\u5a01\u80c1\u6211\u4eec\u7684\u8239\u3002", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u6700\u7ec8\uff0c\u6211\u4eec\u7684\u8239\u90fd\u88ab\u70e7\u6bc1\u4e86\uff0c\u6211\u4eec\u9677\u5165\u4e86\u6700\u4e3a\u8270\u9669\u7684\u5883\u5730\u3002\u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 2:
                    drawText(identity(130), identity(350),"\u4f46\u6211\u4eec\u4ecd\u7136\u6ca1\u6709\u653e\u5f03\uff0c\u7ec8\u4e8e\u5230\u8fbe\u4e86\u65b0\u5927\u9646\u3002", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u7136\u800c\uff0c\u8fd9\u91cc\u4e5f\u4e0d\u662f\u6211\u4eec\u6240\u60f3\u7684\u90a3\u7247\u4e50\u571f\u3002\u25bc", 100, 255,255,255, 0, false, 18);
                    break;

            }
        }

    }


}
