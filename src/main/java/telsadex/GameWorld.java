package telsadex;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The match on the court. Slot 0 is the user's player (team 0), slot 1 the computer's (team 1)
 * and slot 2 the ball. Places are on the court floor in eighths of a pixel; vys is the height
 * above the floor, negative up. Each draw moves the world one tick, then draws it.
 */
public class GameWorld
{
	public static int offsetX=0;
	public static int offsetY=0;
	public static boolean[] flags=new boolean[1];
	public static boolean completed=false;
	public static int activeSlot=0;
	public static int frame=0;
	public static boolean flareActive=false;
	public static boolean respawnBlocked=false;
	public static int selection=0;
	public static int turn=0;
	public static int bonusTicks=0;
	public static boolean bonusPending=false;
	public static boolean shaking=false;
	public static int effectTicks=0;
	public static int iconFrame=0;
	public static int scoringSide=0;

	public int[] stages=new int[3];
	public int[] stageCounts=new int[3];
	public int[] xs=new int[3];
	public int[] ys=new int[3];
	public int[] vxs=new int[3];
	public int[] vys=new int[3];
	public int[] animFrames=new int[3];
	public boolean dark=false;
	public boolean locked=false;
	public boolean spawning=false;
	public SpriteSheet ballSprite;
	private SpriteSheet[] playerSprites=new SpriteSheet[2];

	private final TelsadexMIDlet midlet;
	private static final Random random=new Random();

	/**
	 * What the shot in flight is worth: 0 a miss, 2 or 3 points, 4 a dunk (2 points).
	 */
	private int shotValue=0;

	// the ring's floor point (148, 40) px, and the ball's place in the ring (x 142, 68 px up)
	private static final int ringFloorX=148<<3;
	private static final int ringFloorY=40<<3;
	private static final int ringX=142<<3;
	private static final int ringHeight=-544;
	// shots from nearer than dunkRadius px are dunks, from farther than tripleRadius triples
	private static final int dunkRadius=16;
	private static final int tripleRadius=64;
	// a jump shot needs a power of one tick of 5 held per powerStep px, within powerMargin
	private static final int powerStep=8;
	private static final int powerMargin=1;
	private static final int speed=16;

	public GameWorld(TelsadexMIDlet _midlet)
	{
		midlet=_midlet;
	}

	/**
	 * Starts a half: resets the half's statics, places the players, sets spawning and loads the
	 * sprites. Training lasts 90 seconds.
	 */
	public final void build()
	{
		offsetX=0;
		offsetY=0;
		completed=false;
		activeSlot=0;
		frame=0;
		flareActive=false;
		respawnBlocked=false;
		turn=0;
		selection=select(turn);
		shaking=false;
		effectTicks=0;
		scoringSide=0;
		dark=flags[0];

		if(GameScreen.tutorialMode)
			midlet.titleScreen.timer.setTime(1, 30);

		placeStart();
		stages[2]=2;
		xs[2]=227<<3;
		ys[2]=75<<3;
		vys[2]=0;
		spawning=true;

		ballSprite=new SpriteSheet("bl", 1, 1, 8, 8, new byte[]{8}, null, false, false);
		playerSprites[0]=new SpriteSheet("j0", 3, 3, 16, 31, null, null, false, false);
		playerSprites[1]=new SpriteSheet("j1", 3, 3, 16, 31, null, null, false, false);
	}

	/**
	 * The spot the computer's player heads for while team attacks: a random shooting spot for
	 * team 1, a guarding spot before the ring for team 0. Packed as x << 8 | y, in px.
	 */
	public static final int select(int team)
	{
		if(team==1)
		{
			return (60+(random.nextInt()>>>1)%80)<<8 | (24+(random.nextInt()>>>1)%64);
		}
		return 132<<8 | 48;
	}

	public final void setFlag(int index, boolean on)
	{
		flags[index]=on;
		dark=flags[0];
	}

	public final void placeAt(int slot, int x, int y)
	{
		xs[slot]=x;
		ys[slot]=y;
	}

	/**
	 * Puts both players at their start places and sends the ball from where it is to slot.
	 */
	public final void spawn(int slot, int stage)
	{
		placeStart();
		turn=slot;
		stages[2]=stage;
		stageCounts[2]=0;
		spawning=false;
	}

	public final void draw(Graphics g)
	{
		if(GameScreen.screenState==5)
			tick();

		// the nearer player is drawn last; one in the air GameScreen draws over the hoop
		int first=ys[0]<ys[1] ? 0 : 1;
		for(int n=0; n<2; ++n)
		{
			int slot=n==0 ? first : 1-first;
			if(stages[slot]!=20 && (slot==0 || !GameScreen.tutorialMode))
				drawPlayer(g, slot, xs[slot]>>3, (ys[slot]+vys[slot])>>3);
		}

		// GameScreen draws a ball that flies over the hoop
		if(stages[2]<=2 || stages[2]==25 || stages[2]==16 || (vys[2]>=ringHeight && !spawning))
			ballSprite.drawFrame(g, 0, (xs[2]>>3)-(ballSprite.frameWidths[0]>>1)-offsetX, (ys[2]>>3)+23+(vys[2]>>3)-offsetY, 0, 0);
	}

	public final void drawPlayer(Graphics g, int slot, int x, int y)
	{
		playerSprites[slot].drawFrame(g, animFrames[slot], x-offsetX, y-offsetY, vxs[slot]<0 ? -1 : 0, 0x10);
	}

	/**
	 * A flash at the ring after a dunk; shaking ends when effectTicks runs out. GameScreen passes
	 * true for both flags.
	 */
	public final void drawEffects(Graphics g, boolean flash, boolean shake)
	{
		if(--effectTicks<=0)
			shaking=false;
		if((effectTicks&1)==1)
		{
			g.setColor(0xFFFFFF);
			g.fillArc((ringX>>3)-12-offsetX, -13-offsetY, 24, 24, 0, 360);
		}
	}

	private final void tick()
	{
		GameScreen screen=midlet.gameScreen;
		GameTimer timer=midlet.titleScreen.timer;

		respawnBlocked=screen.levelDone;
		activeSlot=screen.levelDone ? -1 : 0;
		locked=GameScreen.panelOneOpen || GameScreen.panelTwoOpen || GameScreen.panelThreeOpen || stages[2]==25;

		// the key code: the half ends at once, won by team 0, the ball dead where it is
		if(completed)
		{
			completed=false;
			stages[2]=2;
			vys[2]=0;
			timer.minutes=0;
			timer.seconds=0;
			if(screen.score<=screen.bestScore)
				screen.score=screen.bestScore+1;
		}

		if(screen.keyFiveHeld)
			frame++;

		movePlayer(0, screen);
		if(!GameScreen.tutorialMode)
			movePlayer(1, screen);
		moveBall(screen, timer);
		// the shot clock runs only while a player holds the ball in a match
		timer.countdownEnabled=stages[2]<=1 && !GameScreen.tutorialMode;
	}

	private final void movePlayer(int slot, GameScreen screen)
	{
		int dx=0;
		int dy=0;

		switch(stages[slot])
		{
			case 11:
				// the wind-up leaves the floor at count 3, unless the ball is gone
				if(stageCounts[slot]>=3)
				{
					if(stages[2]!=slot)
						stages[slot]=0;
					else
						shoot(slot, screen);
				}
				break;
			case 20:
				vys[slot]=-30*stageCounts[slot]*(8-stageCounts[slot]);
				if(stageCounts[slot]>=8)
				{
					vys[slot]=0;
					stages[slot]=2;
					stageCounts[slot]=0;
				}
				break;
			case 2:
				if(stageCounts[slot]>=3)
					stages[slot]=0;
				break;
			default:
				if(slot==0)
				{
					if(activeSlot==0 && !locked)
					{
						if(screen.keyOneHeld) dx=-speed;
						if(screen.keyThreeHeld) dx=speed;
						if(screen.keyTwoHeld) dy=-speed;
						if(screen.keyFourHeld) dy=speed;
					}
				}
				else
				{
					// the computer runs for a loose ball, else heads for its spot and, attacking,
					// shoots there
					int tx=(selection>>8)<<3;
					int ty=(selection&0xFF)<<3;
					if(stages[2]==2 && !spawning)
					{
						tx=xs[2];
						ty=ys[2];
					}
					dx=Math.max(-speed, Math.min(speed, tx-xs[1]));
					dy=Math.max(-speed, Math.min(speed, ty-ys[1]));
					if(dx==0 && dy==0 && stages[2]==1 && !locked)
					{
						stages[1]=11;
						stageCounts[1]=0;
					}
				}
				xs[slot]=Math.max(8<<3, Math.min(172<<3, xs[slot]+dx));
				ys[slot]=Math.max(16<<3, Math.min(100<<3, ys[slot]+dy));
				vxs[slot]=dx;
		}

		if(stages[slot]==11 || stages[slot]==20)
			animFrames[slot]=2;
		else
			animFrames[slot]=(dx!=0 || dy!=0) ? 1-(animFrames[slot]&1) : 0;
		stageCounts[slot]++;
	}

	/**
	 * The holder leaves the floor and the ball flies to the ring. Near the ring it is a dunk;
	 * farther it scores when the power matches the distance, or on a flare.
	 */
	private final void shoot(int slot, GameScreen screen)
	{
		int dx=Math.abs(xs[slot]-ringFloorX)>>3;
		int dy=Math.abs(ys[slot]-ringFloorY)>>3;
		int distance=Math.max(dx, dy)+(Math.min(dx, dy)>>1);
		int power=frame;

		if(slot==1)
		{
			// the computer aims, with less luck when slot 0 stands close
			int ox=Math.abs(xs[0]-xs[1])>>3;
			int oy=Math.abs(ys[0]-ys[1])>>3;
			int spread=(ox<24 && oy<24) ? 4 : 2;
			power=distance/powerStep+(midlet.random.nextInt()>>>1)%(2*spread+1)-spread;
		}

		screen.statA[slot]++;
		if(distance<dunkRadius)
			shotValue=4;
		else if(flareActive || Math.abs(power-distance/powerStep)<=powerMargin)
			shotValue=distance>tripleRadius ? 3 : 2;
		else
			shotValue=0;
		flareActive=false;

		stages[slot]=20;
		stageCounts[slot]=0;
		stages[2]=13;
		stageCounts[2]=0;
	}

	private final void moveBall(GameScreen screen, GameTimer timer)
	{
		int t=++stageCounts[2];

		switch(stages[2])
		{
			case 0:
			case 1:
				int holder=stages[2];
				xs[2]=xs[holder]+(holder==0 ? 48 : -48);
				ys[2]=ys[holder];
				vys[2]=vys[holder]-(stages[holder]==11 || stages[holder]==20 ? 200 : 96);
				// the shot clock
				if(timer.countdown<=0 && !GameScreen.tutorialMode)
				{
					GameScreen.panelTwoOpen=true;
					screen.panelTwoIndex=turn;
					stages[2]=16;
				}
				break;
			case 2:
				vys[2]=0;
				if(!spawning)
				{
					for(int slot=0; slot<(GameScreen.tutorialMode ? 1 : 2); ++slot)
					{
						if(stages[slot]==0 && Math.abs(xs[slot]-xs[2])<80 && Math.abs(ys[slot]-ys[2])<80)
						{
							// a rebound
							stages[2]=slot;
							screen.statE[slot]++;
							turn=slot;
							timer.countdown=24;
							selection=select(turn);
							break;
						}
					}
				}
				break;
			case 13:
				int flight=shotValue==4 ? 4 : 14;
				xs[2]+=(ringX-xs[2])/(flight-t+1);
				ys[2]+=(ringFloorY-ys[2])/(flight-t+1);
				vys[2]=-200+(ringHeight+200)*t/flight-(shotValue==4 ? 0 : 10*t*(flight-t));
				if(t>=flight)
				{
					stageCounts[2]=0;
					if(shotValue>0)
					{
						score(screen);
						stages[2]=16;
					}
					else
					{
						stages[2]=17;
						vxs[2]=-8-(midlet.random.nextInt()>>>1)%16;
					}
				}
				break;
			case 16:
				// through the net to the floor; once the panel is gone the other team inbounds
				if(vys[2]<0)
				{
					vys[2]=Math.min(0, vys[2]+48);
				}
				else if(!GameScreen.panelOneOpen && !GameScreen.panelTwoOpen && !GameScreen.panelThreeOpen)
				{
					stages[2]=2;
					if(GameScreen.tutorialMode)
						GameScreen.tutorialStep=0;
					else
						turn=1-turn;
					spawning=true;
				}
				break;
			case 17:
				// off the rim, then loose
				xs[2]+=vxs[2];
				ys[2]+=12;
				vys[2]=ringHeight*(10-t)/10-8*t*(10-t);
				if(t>=10)
				{
					vys[2]=0;
					stages[2]=2;
				}
				break;
			case 25:
				// the inbound pass; the game clock restarts when it is caught
				xs[2]+=(xs[turn]-xs[2])/(11-t);
				ys[2]+=(ys[turn]-ys[2])/(11-t);
				vys[2]=-12*t*(10-t);
				if(t>=10)
				{
					stages[2]=turn;
					timer.clockEnabled=true;
					timer.countdown=24;
				}
				break;
		}
	}

	private final void score(GameScreen screen)
	{
		if(turn==0)
			screen.score+=shotValue==3 ? 3 : 2;
		else
			screen.bestScore+=shotValue==3 ? 3 : 2;

		if(shotValue==4)
		{
			screen.statD[turn]++;
			shaking=true;
			effectTicks=12;
		}
		else if(shotValue==3)
		{
			screen.statC[turn]++;
		}
		else
		{
			screen.statB[turn]++;
		}

		if(!GameScreen.tutorialMode)
		{
			if(shotValue==3)
			{
				GameScreen.panelThreeOpen=true;
				scoringSide=turn;
			}
			else
			{
				GameScreen.panelOneOpen=true;
			}
		}
	}

	private final void placeStart()
	{
		for(int slot=0; slot<2; ++slot)
		{
			xs[slot]=(slot==0 ? 100 : 124)<<3;
			ys[slot]=(slot==0 ? 80 : 56)<<3;
			vys[slot]=0;
			stages[slot]=0;
			stageCounts[slot]=0;
		}
	}
}
