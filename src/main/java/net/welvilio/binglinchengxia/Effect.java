package net.welvilio.binglinchengxia;

class Effect {
    int x, y, type,dir, life, damage,width,height,id;
    final GameView gameView;

    /**
     * Plain holder; every field is copied straight from the arguments.
     */
    public Effect(GameView gameView,int x,int y,int type,int dir,int life,int damage,int width,int height,int id) {
	this.gameView=gameView;
	this.x=x;
	this.y=y;
	this.type=type;
	this.dir=dir;
	this.life=life;
	this.damage=damage;
	this.width=width;
	this.height=height;
	this.id=id;
    }
}
