package net.welvilio.binglinchengxia;

class Trigger {
   int x,y,width,height;
   int[] frames;
   final GameView gameView;

    /**
     * frames holds exactly two values, frame0 first and then frame1.
     */
    public Trigger(GameView gameView,int x,int y,int width,int height,int frame0,int frame1) {
	this.gameView=gameView;
	frames=new int[2];
	this.x=x;
	this.y=y;
	this.width=width;
	this.height=height;
	this.frames[0]=frame0;
	this.frames[1]=frame1;
    }
}
