import java.util.Random;

public final class World {
	GameScreen gameState;
	TileMap level;
	 Actor[] actors;
	EnemySprite[] enemies;
	Player2[] bullets;

	private int hitWidth;
	private int frameCount;

	public static byte[] order= { 0, 1, 2 };
	public static byte activeIndex=0;

	private short[][] cells;
	byte direction;
	byte attackPower;
	byte facing=0;

	private static Random random=new Random();

	public static byte playerCount=3;
	public static byte initialStage=3;

	boolean paused=false;
	boolean active=true;

	private int cameraX=0;
	
	boolean gameOver=false;

	byte nextState;
	byte choice=0;

	private byte jumpTimer=0;
	private byte fallSpeed=0;

	private byte attackTimer=0;
	private byte hurtTimer=0;

	private byte animFrame=0;
	private byte[] animFrames;

	private boolean dirty=false;

	boolean busy=false;
	boolean done=false;

	private static boolean busy2=false;

	int offsetX=0;
	int offsetY=0;

	private byte hitPoints=0;

	public static boolean debugMode= false;

	byte phaseCount=1;

	byte pickedIndex=0;

	boolean selected=false;

	short countdown=0;

	private byte[] enemyHealth;

	/**
	 * Three team entries, then ammo, then frame.
	 */
	private byte[] inventory=new byte[5];

	private void updateAnimation(){
		byte frameTotal;
		if((frameTotal= actors[activeIndex].frameCount)==1){
			fallSpeed=0; jumpTimer=0;
		} else {
			// Neighbouring entries wrap around, so with frameTotal 3 and choice 0 the next is 1
			// and the previous is 2. choice and both neighbours index the table chosen below, so
			// frameTotal must not exceed its length (2, 4 or 3).
			jumpTimer=(byte)((choice+1)%frameTotal);
			int tmp=choice-1; if(tmp<0) tmp+=frameTotal;
			fallSpeed=(byte)(tmp%frameTotal);
		}
		// Only indices 0, 1 and 2 assign a table; any other index keeps the array from an earlier
		// call.
		switch(activeIndex){
			case 0: animFrames=new byte[]{ 0, 2 }; break;
			case 1: animFrames=new byte[]{ 0, 4, 10, 12 }; break;
			case 2: animFrames=new byte[]{ 0, 8, 6 };break;
		}
		attackTimer=animFrames[choice];
		hurtTimer=(byte)(animFrames[jumpTimer]+1);
		animFrame=(byte)(animFrames[fallSpeed]+1);
		dirty=false;
	}
	
	public final void resolveTarget() {
		// hitPoints is the index that tryGrab stored last.
		short speed= bullets[hitPoints].speed2;
		byte bulletNext= bullets[hitPoints].nextState;
		byte animLen= bullets[hitPoints].animLength;
		// If the indicator is shown and a facing is set, this records the next state instead of
		// opening the dialog.
		if(bullets[hitPoints].showIndicator && bullets[hitPoints].facing != -1) {
			nextState= bullets[hitPoints].facing;
			gameOver= true;
			return;
		}
		setHeroState(speed, bulletNext, animLen);
	}

	public final void setHeroState(int dialog, int face, int speaker){
		 GameScreen.menuCursor=0;
		 GameScreen.screenId=10;
		 GameScreen.dialogId=(short)dialog;
		 GameScreen.faceIndex=(byte)face;
		 GameScreen.speakerIndex=(byte)speaker;
	}
	
	public final boolean isTouching(int x, int y){
		level.scrollTo(x,y);
		Actor.needsRefresh=true;
		Actor.hudDirty=true;
		short rawX,clampedX;
		// The camera target is clamped to the range 0 to map width minus view width, so a raw
		// value of -10 becomes 0.
		short limitedX=(short)Math.min(clampedX=(short)Math.max(rawX=(short)(x-level.scrollX),0),level.sizeInTiles[0]*TileMap.tileWidth-TileMap.viewWidth);
		short rawY,clampedY;
		short limitedY=(short)Math.min(clampedY=(short)Math.max(rawY=(short)(y-level.scrollY),0),level.sizeInTiles[1]*TileMap.tileHeight-TileMap.viewHeight);
		// This reports arrival only within 6 pixels on both axes, so callers call it every frame
		// until the pan finishes.
		if(Math.abs(TileMap.targetX-limitedX)<6 && Math.abs(TileMap.targetY-limitedY)<6) return true;
		return false;
	}
	
	public static int randomUpTo(int max){
		// Returns 0 to max inclusive, so max 3 takes the remainder by 4.
		return Math.abs(random.nextInt())%(max+1);
	}
	
	public final int findTrigger(int kind){
		if(TileMap.triggers==null) return -1;
		int size= Actor.events.size();
		for(int slot=0;slot<TileMap.triggers.length;slot++){
			if(kind==TileMap.triggers[slot][2]) {
				switch(kind){
					// The box size stays in the fields, so any other kind reuses the last size
					// set.
					case 2: hitWidth=20; frameCount=20; break;
					case 38: hitWidth=22; frameCount=24; break;
				}
				// Events are scanned newest first, and the first overlap wins.
				for(int hit=size-1;hit>=0;hit--){
					int[]box=(int[])(int[])Actor.events.elementAt(hit);
					if(kind==38 && SceneRenderer.rectsOverlap(box[0],box[1], 16,16, TileMap.triggers[slot][0],TileMap.triggers[slot][1], hitWidth,frameCount) && activeIndex==0){
						if(TileMap.triggers[slot][3]==2) {
							spawnEffect(TileMap.triggers[slot][0], TileMap.triggers[slot][1] - 1, 9, 0);
							return slot;
						}
					}
					if(kind==2 && TileMap.triggers[slot][3]==0){
						// The 16 by 16 event box grows to 24 by 24 and shifts by 4.
						if(SceneRenderer.rectsOverlap(box[0]-4,box[1]+4, 24,24, TileMap.triggers[slot][0]-2,TileMap.triggers[slot][1]+2, hitWidth,frameCount) && activeIndex==1){
							if(!busy) {
								spawnEffect(TileMap.triggers[slot][0] + 2, TileMap.triggers[slot][1] - 19, 1, 0);
								busy2 = true;
							}
							return slot;
						}
					}
				}
			}
		}
		return -1;
	}

	private int findPickup(int kind){
		if(TileMap.triggers==null) return -1;
		// The pose is refreshed first so the box offsets tested below are current.
		actors[activeIndex].setPose(activeIndex, actors[activeIndex].poseStep);
		for(int slot=0;slot<TileMap.triggers.length;slot++){
			if(kind==TileMap.triggers[slot][2]) {
				switch(kind){
				case 2: hitWidth=6; frameCount=6; break;
				case 29: hitWidth=10; frameCount=26; break;
				}
				// The overlap is tested only on these pose steps for each actor.
				if((activeIndex==0 && (actors[activeIndex].poseStep == 16 || actors[activeIndex].poseStep == 20 || actors[activeIndex].poseStep == 24)) || (activeIndex==1 && (actors[activeIndex].poseStep == 19 || actors[activeIndex].poseStep == 23 || actors[activeIndex].poseStep == 27)) || ((activeIndex==2 && (actors[activeIndex].poseStep == 24 || actors[activeIndex].poseStep == 35 || actors[activeIndex].poseStep == 30)))){
					if(SceneRenderer.rectsOverlap(actors[activeIndex].left+ actors[activeIndex].boxOffsetX, ((Entity)actors[activeIndex]).x+ actors[activeIndex].boxOffsetY, actors[activeIndex].boxW, actors[activeIndex].boxH, TileMap.triggers[slot][0] + 3,TileMap.triggers[slot][1] - 3, hitWidth,frameCount)){
						if(kind==2 && TileMap.triggers[slot][3]==0 && activeIndex==0){
							// The effect spawns only while busy2 is false, and this sets it.
							if(!busy2) {
								spawnEffect(TileMap.triggers[slot][0] + 2, TileMap.triggers[slot][1] - 19, 1, 0);
								busy2 = true;
							}
							return slot;
						}
						if(kind==29 && TileMap.triggers[slot][3]==0 && activeIndex==1) return slot;
					}
				}
			}
		}
		return -1;
	}

	private void fireShot(int index){
		if(Actor.cooldown==0 && !gameOver && !debugMode && !TileMap.locked) {
			actors[activeIndex].ammo--;
			spawnEffect(actors[activeIndex].left + 2, ((Entity)actors[activeIndex]).x-20, 1 , 0);
			// ammo is already reduced here, so going from 3 to 2 places the effect at 69 + 12.
			spawnEffect(TileMap.targetX + 69+ (actors[activeIndex].ammo*6), TileMap.targetY + 14, 2, 0);
			level.redrawHud = true;
			// This blocks the next shot for 24 updates.
			Actor.cooldown = 24;
		}
	}

	private void updateTargeting(byte kind, byte source){
		int index=0;
		int slot;
		if(source == 0){
			slot=findPickup(2);
		} else slot=findTrigger(2);
		// Once done is set, no later call changes any slot.
		if (slot!=-1 && !done) {
			if(TileMap.triggers[slot][9]==0){
				TileMap.setSlot((byte)slot, (byte)1);
				if(TileMap.findSlot((byte)slot)!=-1){
					int altSlot;
					TileMap.setSlot((byte)(altSlot=TileMap.findSlot((byte)slot)), (byte)0);
					// A linked slot with a nonzero entry 12 also toggles the entry that follows
					// it.
					if(TileMap.triggers[altSlot][12]!=0) TileMap.setSlot((byte)(altSlot+1), TileMap.triggers[altSlot+1][3]==0?(byte)1:(byte)0);
					return;
				}
			} else {
				if (TileMap.triggers[slot][10] != 0) {
					if (TileMap.triggers[slot][12] == 0) {
						if (TileMap.hasItem(slot)) {
							if (TileMap.findSlot((byte) slot) != -1) {
								busy = true;
								TileMap.triggers[slot][8] = 1;
								int altSlot = TileMap.findSlot((byte) slot);
								// Nothing changes state or sets done until the camera reaches the
								// linked slot. Until then this returns each frame with busy held.
								if(isTouching(TileMap.triggers[altSlot][0], TileMap.triggers[altSlot][1])) {
									level.setCellState(slot, (byte)1);
									TileMap.setSlot((byte) altSlot, (byte) 0);
									selected = false;
									TileMap.triggers[altSlot][8] = 1;
									done = true;
								}
								return;
							}
						} else {
							TileMap.setSlot((byte) slot, (byte) 2);
							// The countdown starts only once, so repeated frames do not restart
							// it.
							if (!selected) {
								countdown = TileMap.triggers[slot][10];
								selected = true;
								return;
							}
						}
					}
				} else {
					busy = true;
					Actor.needsRefresh = true;
					Actor.hudDirty = true;
					TileMap.triggers[slot][8] = 1;
					if (TileMap.findSlot((byte) slot) != -1) {
						int altSlot = TileMap.findSlot((byte) slot);
						if (isTouching(TileMap.triggers[altSlot][0], TileMap.triggers[altSlot][1])) {
							if(TileMap.triggers[slot][12] != 0){
								TileMap.setSlot((byte)slot, (byte)2);
								if(!selected){ countdown=TileMap.triggers[slot][11]; selected=true; }
							} else TileMap.setSlot((byte)slot, (byte)1);
							TileMap.setSlot((byte) altSlot, (byte) 0);
							TileMap.triggers[altSlot][8] = 1;
							done = true;
						}
					}
				}
			}
		}
	}
	
	public final void alignToSlot(){
		switch(actors[activeIndex].direction){
		case 0:
			 ((Entity)actors[activeIndex]).x=TileMap.slots[pickedIndex][1]+8;
			offsetX= actors[activeIndex].left-TileMap.slots[pickedIndex][0];
			break;
		case 1:
			 ((Entity)actors[activeIndex]).x=TileMap.slots[pickedIndex][1]-32;
			offsetX= actors[activeIndex].left-TileMap.slots[pickedIndex][0];
			break;
		case 2:
			 actors[activeIndex].left=TileMap.slots[pickedIndex][0]+32;
			offsetY=TileMap.slots[pickedIndex][1]- ((Entity)actors[activeIndex]).x;
			break;
		case 3:
			 actors[activeIndex].left=TileMap.slots[pickedIndex][0]-16;
			offsetY=TileMap.slots[pickedIndex][1]- ((Entity)actors[activeIndex]).x;
			break;
		}
		if(initialStage >= TileMap.slots[pickedIndex][6]){
			Actor.state = 2;
		} else Actor.state=0;
		 actors[activeIndex].setAction((byte)87);
		// Entry 7 marks the slot as engaged.
		TileMap.slots[pickedIndex][7]=1;
	}
	
	public final boolean tryGrab(){
		if(((Entity)actors[activeIndex]).type==5) {
			switch( actors[activeIndex].direction){
			case 0:
				// Each case probes a point just past the edge the actor faces. The index is cast
				// to a byte, so it must stay below 128.
				if(level.indexAt( actors[activeIndex].left+TileMap.tileWidth/2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/2-2)!=-1){
					hitPoints=(byte)level.indexAt( actors[activeIndex].left+TileMap.tileWidth/2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/2-2);
					if(((Entity)bullets[hitPoints]).type!=5){
						bullets[hitPoints].setState((byte)5);
					}
					// The grabbed target is turned to face the actor: 0 with 1, 2 with 3.
					bullets[hitPoints].direction=1;
					return true;
				}
				break;
			case 1:
				if(level.indexAt( actors[activeIndex].left+TileMap.tileWidth/2,  ((Entity)actors[activeIndex]).x+2)!=-1){
					hitPoints=(byte)level.indexAt( actors[activeIndex].left+TileMap.tileWidth/2,  ((Entity)actors[activeIndex]).x+2);
					if(((Entity)bullets[hitPoints]).type!=5){
						bullets[hitPoints].setState((byte)5);
					}
					bullets[hitPoints].direction=0;
					return true;
				}
				break;
			case 2:
				if(level.indexAt( actors[activeIndex].left-2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/4)!=-1){
					hitPoints=(byte)level.indexAt( actors[activeIndex].left-2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/4);
					if(((Entity)bullets[hitPoints]).type!=5){
						bullets[hitPoints].setState((byte)5);
					}
					bullets[hitPoints].direction=3;
					return true;
				}
				break;
			case 3:
				if(level.indexAt( actors[activeIndex].left+TileMap.tileWidth+2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/4)!=-1){
					hitPoints=(byte)level.indexAt( actors[activeIndex].left+TileMap.tileWidth+2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/4);
					if(((Entity)bullets[hitPoints]).type!=5){
						bullets[hitPoints].setState((byte)5);
					}
					bullets[hitPoints].direction=2;
					return true;
				}
				break;
			}
		}
		return false;
	}
	
	public final boolean tryClimb(){
		if(TileMap.locked || busy) return false;
		if(activeIndex==2 && phaseCount>1 && ((Entity)actors[activeIndex]).type==5 && !TileMap.isBlocked( actors[activeIndex].left,  ((Entity)actors[activeIndex]).x,16,8)){
			int posX=actors[activeIndex].left;
		    int posY= ((Entity)actors[activeIndex]).x;
		    switch( actors[activeIndex].direction){
				case 0: 
					if((level.isSolidAt(posX+8,posY-9, true)) || (level.isSolidAt(posX+8,posY-9, false))){
						// The checkpoint is snapped to the tile grid and moved one tile down. With
						// tileWidth 16, 41 becomes 48. Division truncates toward zero, so negative
						// coordinates round up.
						TileMap.checkpoints[0][0]=(short)((posX+8)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.checkpoints[0][1]=(short)(((posY-9)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
					}
					break;
				case 1: 
					if((level.isSolidAt(posX+8,posY+1, true)) || (level.isSolidAt(posX+8,posY+1, false))){
						TileMap.checkpoints[0][0]=(short)((posX+8)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.checkpoints[0][1]=(short)(((posY+1)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
						}
					break;
				case 2: 
					if((level.isSolidAt(posX-1,posY-4, true)) || (level.isSolidAt(posX-1,posY-4, false))){
						TileMap.checkpoints[0][0]=(short)((posX-1)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.checkpoints[0][1]=(short)(((posY-4)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
					}
					break;
				case 3: 
					if((level.isSolidAt(posX+17,posY-4, true)) || (level.isSolidAt(posX+17,posY-4, false))){
						TileMap.checkpoints[0][0]=(short)((posX+17)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.checkpoints[0][1]=(short)(((posY-4)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
					}
					break;
				}
		}
		return false;
		}

	public final boolean isNearGoal(){
		if(activeIndex==2 && ((Entity)actors[activeIndex]).type==5 && actors[activeIndex].direction==0 &&
				(direction == 113 || direction == 32) && TileMap.triggers[0][3]==1 &&
				actors[activeIndex].left+8>TileMap.triggers[0][0]+8 && actors[activeIndex].left+8<TileMap.triggers[0][0]+24 && ((Entity)actors[activeIndex]).x-10<TileMap.triggers[0][1]
				&& ((Entity)actors[activeIndex]).x -10>TileMap.triggers[0][1]-16) return true;
		return false;
	}
	
	public final boolean canPush(){
		if(((Entity)actors[activeIndex]).type==5) {
			switch( actors[activeIndex].direction){
			case 0:
				if(TileMap.tileAt( actors[activeIndex].left+1,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/2-2)!=-1 && TileMap.tileAt( actors[activeIndex].left+TileMap.tileWidth-1,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/2-2)!=-1){
					// Both corners must hit a slot, and the index comes from the first corner.
					// pickedIndex changes even when the slot is rejected.
					pickedIndex=(byte)TileMap.tileAt( actors[activeIndex].left+1,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/2-2);
					if (TileMap.slots[pickedIndex][10]!=1 && TileMap.slots[pickedIndex][8]!=2) return true;
				}
				break;
			case 1:
				if(TileMap.tileAt( actors[activeIndex].left+1,  ((Entity)actors[activeIndex]).x+2)!=-1 && TileMap.tileAt( actors[activeIndex].left+TileMap.tileWidth-1,  ((Entity)actors[activeIndex]).x+2)!=-1){
					pickedIndex=(byte)TileMap.tileAt( actors[activeIndex].left+1,  ((Entity)actors[activeIndex]).x+2);
					if (TileMap.slots[pickedIndex][10]!=1 && TileMap.slots[pickedIndex][8]!=2) return true;
				}
				break;
			case 2:
				if(TileMap.tileAt( actors[activeIndex].left-2,  ((Entity)actors[activeIndex]).x-1)!=-1 && TileMap.tileAt( actors[activeIndex].left-2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/2+1)!=-1){
					pickedIndex=(byte)TileMap.tileAt( actors[activeIndex].left-2,  ((Entity)actors[activeIndex]).x-1);
					if (TileMap.slots[pickedIndex][10]!=1 && TileMap.slots[pickedIndex][8]!=2) return true;
				}
				break;
			case 3:
				if(TileMap.tileAt( actors[activeIndex].left+TileMap.tileWidth+2,  ((Entity)actors[activeIndex]).x-1)!=-1 && TileMap.tileAt( actors[activeIndex].left+TileMap.tileWidth+2,  ((Entity)actors[activeIndex]).x-TileMap.tileWidth/2+1)!=-1){
					pickedIndex=(byte)TileMap.tileAt( actors[activeIndex].left+TileMap.tileWidth+2,  ((Entity)actors[activeIndex]).x-1);
					if (TileMap.slots[pickedIndex][10]!=1 && TileMap.slots[pickedIndex][8]!=2) return true;
				}
				break;
			}
		}
		return false;
	}
	
	private void buildSlotTable(){
		if(playerCount==1){
			inventory[0]=0;
			inventory[1]=-1;
			inventory[2]=-1;
		}
		if(playerCount==2){
			// Stages other than 1 or 2 leave entries 0 and 1 unchanged.
			if(initialStage ==1){
				inventory[0]=(byte)(activeIndex ==0?0:2);
				inventory[1]=(byte)(activeIndex ==0?3:1);
			}
			if(initialStage ==2){
				inventory[0]=(byte)(activeIndex ==0?0:2);
				inventory[1]=(byte)(activeIndex ==0?2:0);
			}
			inventory[2]=-1;
		}
		if(playerCount==3){
			if(initialStage ==1){
				// Each entry is an actor index shifted left by one, with the low bit set for the
				// companions. For example, activeIndex 1 gives 2, 5, 1.
				inventory[0]=(byte)(activeIndex <<1);
				inventory[1]=(byte)(((activeIndex+1)%3 <<1)+1);
				inventory[2]=(byte)(((activeIndex+2)%3 <<1)+1);
			} else if(initialStage ==2){
				inventory[0]=(byte)(order[0]<<1);
				inventory[1]=(byte)(order[1]<<1);
				// The three indices sum to 3, so this yields the one not in order[0] or order[1].
				// For example, order 2,0 gives 1, stored as 3.
				inventory[2]=(byte)(((3-order[0]-order[1])<<1)+1);
			}
			else{
				inventory[0]=(byte)(order[0]<<1);
				inventory[1]=(byte)(order[1]<<1);
				inventory[2]=(byte)(order[2]<<1);
			}
		}
		// Entries 3 and 4 hold ammo and frame cut to a byte.
		inventory[3]=(byte) actors[activeIndex].ammo;
		inventory[4]=(byte) actors[activeIndex].frame;
	}
}
