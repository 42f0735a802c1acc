/**
 * Detects per-frame contacts among the player, enemies, bullets, traps, items, NPCs, animals and
 * the door held in FightCanvas's static members, and reports each one by setting flags and attack
 * data on the actors. runChecks runs the checks in a fixed order, and the order matters.
 * collideEnemiesWithPlayer clears enemies' struck flags unless the player has no hit box, and
 * collidePlayerWithEnemies clears their landed-hit flags, before the later bullet and trap checks
 * may set struck again. Boxes are int arrays of x, y, width and height tested by intersects, and
 * most checks also require the fifth entries of both boxes to differ by at most 10, or by 5 for
 * traps.
 */
public class CollisionChecks
{	
	static FightCanvas game;
	
	static void runChecks(FightCanvas g)
	{
		game = g;
		
		// A RuntimeException from any check skips every check after it for this call and is only
		// printed.
		try
		{
			collideEnemiesWithPlayer();
			collidePlayerWithEnemies();
			collidePlayerBulletsWithEnemies();
			
			collideEnemyBulletsWithPlayer();
			checkDoor();
			collideTrapsWithPlayer();
			
			collideTrapsWithEnemies();
			checkNpcTalks();
			collectItems();
			
			collideAnimalsWithPlayer();
		}
		catch(RuntimeException re)
		{
			re.printStackTrace();
		}
	}
	
	static void collideEnemiesWithPlayer()
	{
		int[] ehb;
		// With no player hit box the method returns before clearing any struck flag, so enemies
		// keep last pass's value.
		int[] phb = FightCanvas.player.getHitBox();
		if( phb == null )
			return;
		
		// Each enemy's struck flag is cleared first, so it reflects only contact found in this pass.
		for(int i = 0; i < FightCanvas.enemies.length; i++)
		{
			FightCanvas.enemies[i].setStruck(false);
			// Inactive enemies, and those canAct rejects, are left with struck false.
			if( !FightCanvas.enemies[i].isActive() || !FightCanvas.enemies[i].canAct() )
			    continue;

			ehb = FightCanvas.enemies[i].getBodyBox();
			// The player's attack box is tested against the enemy's body box, and the fifth
			// entries must be within 10; for example, 40 and 52 fail.
			if( intersects(phb, ehb) && Math.abs(phb[4] - ehb[4]) <= 10)
			{
			    // The player's attack box hit the enemy. The player has landed a hit and the enemy
			    // takes the player's state info as the attack.
			    FightCanvas.player.setLandedHit(true);
			    FightCanvas.enemies[i].setAttackBox(FightCanvas.player.getStateInfo());
			    FightCanvas.enemies[i].setStruck(true);
			}
		}
	}
	
	static void collidePlayerWithEnemies()
	{		
		for(int i = 0; i < FightCanvas.enemies.length; i++)
		{
			// The enemy's landed-hit flag is likewise reset every pass.
			FightCanvas.enemies[i].setLandedHit(false);
			// Only an active, finished enemy is tested, and no enemy is tested while the player
			// cannot act.
			if( !FightCanvas.enemies[i].isActive() || !FightCanvas.enemies[i].isFinished() || !FightCanvas.player.canAct())
			    continue;
			
			int[] ahb = FightCanvas.enemies[i].getHitBox();
			if(ahb == null)
				continue;
			int[] phb = FightCanvas.player.getBodyBox();
			// Nothing in this class clears the player's struck flag; it is only ever set true.
			if( intersects(ahb, phb) && (Math.abs(ahb[4] - phb[4]) <= 10))
			{
			    FightCanvas.enemies[i].setLandedHit(true);
			    FightCanvas.player.setAttackBox(FightCanvas.enemies[i].getStateInfo());
			    FightCanvas.player.setStruck(true);
			}
		}
	}
	
	//陷阱与玩家的碰撞
	static void collideTrapsWithPlayer()
	{
		for(int i = 0; i < FightCanvas.traps.length; i++)
		{
			// spriteIndex -1 marks a retired trap, which both trap checks skip.
			if( FightCanvas.traps[i].spriteIndex == -1 )
				continue;
			// A trap showing its type's default frame from Trap.defaultState is idle and hurts
			// nothing.
			if( FightCanvas.traps[i].currentFrame() == Trap.defaultState[FightCanvas.traps[i].actorType] )
				continue;
			int[] ahb = FightCanvas.traps[i].getHitBox();
			if( ahb == null )
				continue;
			int[] phb = FightCanvas.player.getBodyBox();
			// The player's attack box is used only by type-3 traps below; it may be null, which
			// intersects treats as no contact.
			int[] obb = FightCanvas.player.getHitBox();
			// Traps other than type 3 hit the player's body within a tolerance of 5 and hand over
			// their attributes as the attack.
			if( intersects(ahb, phb) && Math.abs(ahb[4] - phb[4]) <= 5 && FightCanvas.traps[i].actorType != 3)
			{
				FightCanvas.player.setAttackBox(FightCanvas.traps[i].getAttributes());
				FightCanvas.player.setStruck(true);
			}
			
			// A type-3 trap is instead struck by the player's attack box and steps through states
			// on each frame of contact. spriteIndex 1 calls setState(2), and 2 retires it with
			// spriteIndex -1 so it is skipped from then on. Any other value calls setState(1).
			if( intersects(obb, ahb) && Math.abs(obb[4] - ahb[4]) <= 5 && FightCanvas.traps[i].actorType == 3 )
			{
				if( FightCanvas.traps[i].spriteIndex == 2 )
				{
					FightCanvas.traps[i].spriteIndex = -1;
					FightCanvas.traps[i].setState(-1);
				}
				else if( FightCanvas.traps[i].spriteIndex == 1 )
				{
					FightCanvas.traps[i].setState(2);	
				}
				else
				{
					FightCanvas.traps[i].setState(1);
				}
			}
		}
	}
	
	static void collideTrapsWithEnemies()
	{
		for(int i = 0; i < FightCanvas.traps.length; i++)
		{
			if( FightCanvas.traps[i].spriteIndex == -1 )
			{
				continue;
			}
			for(int j = 0; j < FightCanvas.enemies.length; j++)
			{
				if( FightCanvas.traps[i].currentFrame() == Trap.defaultState[FightCanvas.traps[i].actorType] )
				{
					continue;
				}
				int[] ahb = FightCanvas.traps[i].getHitBox();
				if( ahb == null )
					continue;
				int[] phb = FightCanvas.enemies[j].getBodyBox();
				// This uses the same tolerance and type-3 exclusion as for the player; a struck
				// flag set here lasts only until the next collideEnemiesWithPlayer pass clears it.
				if( intersects(ahb, phb) && Math.abs(ahb[4] - phb[4]) <= 5 && FightCanvas.traps[i].actorType != 3)
				{
					FightCanvas.enemies[j].setAttackBox(FightCanvas.traps[i].getAttributes());
					FightCanvas.enemies[j].setStruck(true);
				}
			}
		}
	}
	
	static void collectItems()
	{
		for(int i = 0; i < FightCanvas.items.length; i++)
		{
			int[] bb = FightCanvas.items[i].getHitRect();
			if( bb == null || !FightCanvas.items[i].isActive() || FightCanvas.items[i].spriteIndex == -2)
				continue;
			int[] hb = FightCanvas.player.getBodyBox();
			
			if( intersects(bb, hb) && Math.abs(bb[4] - hb[4]) <= 10 )
			{				
				// Types 0, 1 and 5 add their price to hp and type 4 adds it to gold. Other
				// types have no effect but are still consumed by changeState(-2).
				if(FightCanvas.items[i].actorType == 1)
				{
					FightCanvas.player.setHp(FightCanvas.player.getHp() + Goods.prices[FightCanvas.items[i].actorType]);
				}
				else if(FightCanvas.items[i].actorType == 0)
				{
					FightCanvas.player.setHp(FightCanvas.player.getHp() + Goods.prices[FightCanvas.items[i].actorType]);
				}
				else if(FightCanvas.items[i].actorType == 4)
				{
					FightCanvas.player.setGold(FightCanvas.player.getGold() + Goods.prices[FightCanvas.items[i].actorType]);
				}
				else if(FightCanvas.items[i].actorType == 5)
				{
					FightCanvas.player.setHp(FightCanvas.player.getHp() + Goods.prices[FightCanvas.items[i].actorType]);
				}
				
				FightCanvas.items[i].changeState(-2);
			}
		}
	}
	
	static void checkNpcTalks()
	{
		for(int i = 0; i < FightCanvas.npcs.length; i++)
		{
			// An NPC talks only while active, within 60 of the player and with player offsetY
			// not negative. Its line is picked at random the first time only.
			if( FightCanvas.npcs[i].isActive() && FightCanvas.npcs[i].isNear(FightCanvas.player.posX, FightCanvas.player.posY, 60) && FightCanvas.player.offsetY >= 0)
			{
			    if(!FightCanvas.npcs[i].isTalking())
			    {
			        FightCanvas.npcs[i].setLine(ImageUtils.randomIndex(Boss.dialogLines[FightCanvas.npcs[i].actorType].length));
			    }
			    FightCanvas.npcs[i].setTalking(true);
			}
			else
			{
				FightCanvas.npcs[i].setTalking(false);
			}
		}
	}
	
	static void collideAnimalsWithPlayer()
	{
		for(int i = 0; i < FightCanvas.animals.length; i++)
		{
			int[] ahb = FightCanvas.animals[i].getHitBox();
			if( ahb == null )
				continue;
			int[] phb = FightCanvas.player.getBodyBox();
			// Only animals of type 3 react, switching to state 0 when their hit box meets the
			// player's body within 10.
			if( intersects(ahb, phb) && FightCanvas.animals[i].animalType == 3 && Math.abs(ahb[4] - phb[4]) <= 10)
			{
				FightCanvas.animals[i].setState(0);
			}
		}
	}
	
	static void collidePlayerBulletsWithEnemies()
	{
		for(int i = 0; i < FightCanvas.bullets.length; i++)
		{
			int[] obb = FightCanvas.bullets[i].getHitBox();
			// Side-0 bullets are tested against enemies. A bullet is marked done but the enemy
			// loop goes on, so in one pass it can strike several overlapping enemies.
			if( obb != null && FightCanvas.bullets[i].side == 0 )
			{
				for(int j = 0; j < FightCanvas.enemies.length; j++)
				{
					if( !FightCanvas.enemies[j].isActive() || !FightCanvas.enemies[j].canAct() )
					    continue;
					
					int[] phb = FightCanvas.enemies[j].getBodyBox();
					if( intersects(obb, phb) && Math.abs(obb[4] - phb[4]) <= 10 )
					{
						FightCanvas.bullets[i].setDone(true);
						FightCanvas.enemies[j].setAttackBox(FightCanvas.bullets[i].getStateData());
						FightCanvas.enemies[j].setStruck(true);
					}
				}
			}
		}
	}
	
	static void collideEnemyBulletsWithPlayer()
	{
		for(int i = 0; i < FightCanvas.bullets.length; i++)
		{
			// Every bullet is skipped while the player cannot act; of the rest, only active side-1
			// bullets are tested.
			if( !FightCanvas.bullets[i].isActive() || !FightCanvas.player.canAct() )
				continue;
			
			if(FightCanvas.bullets[i].side == 1)
			{
				int[] obb = FightCanvas.bullets[i].getHitBox();
				if( obb == null )
				    continue;
				int[] phb = FightCanvas.player.getBodyBox();
				if( intersects(obb, phb) && Math.abs(obb[4] - phb[4]) <= 10 )
				{
					FightCanvas.bullets[i].setDone(true);
					FightCanvas.player.setAttackBox(FightCanvas.bullets[i].getStateData());
					FightCanvas.player.setStruck(true);
				}
			}
		}
	}
	
	static void checkDoor()
	{
	    // A door that isn't active keeps its opened flag unchanged.
	    if (!FightCanvas.door.isActive()) return;
	    
	    // The player is reduced to a 1x1 point at posX and offsetY. The door opens only while that
	    // point lies inside its rectangle and closes again as soon as it leaves.
	    if( intersects(new int[]{FightCanvas.player.posX, FightCanvas.player.offsetY, 1, 1}, new int[]{FightCanvas.door.posX, FightCanvas.door.offsetY, FightCanvas.door.width, FightCanvas.door.height}))
	    {
	        System.out.println("collide sucessful!!!!!!!!!!!!!!!!!!!!!!!!");
	        FightCanvas.door.setOpened(true);
	    }
	    else
	    {
	    	FightCanvas.door.setOpened(false);
	    }
	}
	
	//只要有两颗子弹画面重叠则取消
	static void cancelCrossingBullets()
	{					
		// bb and eb hold the latest side-0 and side-1 boxes seen so far in the scan, not a pair
		// from the same index. When they overlap, only the bullet at the current index is marked
		// done, and both are cleared so a new pair must be found.
		int[] bb = null;
		int[] eb = null;

		for(int i = 0; i < FightCanvas.bullets.length; i++)
		{
			if( !FightCanvas.bullets[i].isActive() )
				continue;

			if( FightCanvas.bullets[i].side == 0 )
			    bb = FightCanvas.bullets[i].getHitBox();
			if( FightCanvas.bullets[i].side == 1 )
			    eb = FightCanvas.bullets[i].getHitBox();
			
			if(bb!=null && eb!=null)
			{
				if(intersects(bb, eb))
				{
					bb = null;
					eb = null;
					FightCanvas.bullets[i].setDone(true);
				}
			}
		}
	}
	
	private static boolean intersects(int[] boxA, int[] boxB)
	{
		// Null boxes never intersect, so callers can pass a missing hit box straight in.
		if( boxA == null || boxB == null )
		    return false;
		
		int xIndex = 0 ;
		int yIndex = 1 ;
		int widthIndex = 2 ;
		int heightIndex = 3 ;
		
		// The inequalities are strict, so boxes that only share an edge do not touch; for example,
		// x 0 width 10 against x 10 fails. Entries past index 3 are ignored.
		return boxA[xIndex] < boxB[xIndex] + boxB[widthIndex] &&
		boxA[xIndex] + boxA[widthIndex] > boxB[xIndex] &&
		boxA[yIndex] < boxB[yIndex] + boxB[heightIndex] &&
		boxA[yIndex] + boxA[heightIndex] > boxB[yIndex];
	}
}
