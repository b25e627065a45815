/*
 * Builds and runs one vertically scrolling level. initBoard fills two columns of random side
 * tiles. spawnItems and spawnDecor then fill the shared items array from slot 0 upward, with
 * spawnIndex as the next free slot. render draws the frame each call and also moves the level
 * state along, rebuilding the board for the next level on the call after levelDone is raised.
 * checkPlayerCollisions and checkHazardHits apply contacts to the player, score and collected
 * count. Level settings come from LevelData and points from ItemData, both indexed through the
 * static levelIndex, and modes 2 and 3 swap items and decor for falling hazards.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one level's board, items and hazards, plus static progress values that outlive the
 * instance.
 */
public final class GameLevel
{
	// visual theme of the level: 1 or 2
	private static int theme=0;
	
	/**
	 * rowCount sizes leftColumn and rightColumn in the declaration below, and Java runs field
	 * initialisers in source order, so it must come first; 80 rows of 70 pixels make a 5600 pixel
	 * strip.
	 */
	private int rowCount = 80,
		 maxItems = 1500,
		 chunkHeight = 360,
		 hazardCount = 6;
	/**
	 * Static, so every instance shares it; it indexes every LevelData table read here, and render
	 * moves it up by one per finished level.
	 */
	public static int levelIndex = 0;
	/**
	 * Receives each level's score when render moves on to the next level.
	 */
	public static int totalScore = 0;
	/**
	 * leftColumn and rightColumn hold one tile id per row, with row 0 at the bottom of the board;
	 * the palettes hold the four tile ids those rows are picked from, and only slots 0 and 2 of
	 * the stripe arrays are used.
	 */
	private int[] leftPalette = new int[4],
				   rightPalette = new int[4],
				   leftColumn = new int[rowCount],
				   rightColumn = new int[rowCount],
				   stripeIdsA = new int[3],
				   stripeIdsB = new int[3];
	/**
	 * Set to 30 by a theme 1 jump and lowered by one per render call; it lifts the upper stripe
	 * row and sizes the filled band beneath it.
	 */
	private int flashTimer = 0;
	/**
	 * Filled by spawnItems and spawnDecor; null slots are skipped by drawing and collision code,
	 * and a collected item's slot is set back to null.
	 */
	public GameObject[] items = new GameObject[maxItems];
	/**
	 * Only filled in the mode 2 and 3 branch of render; the last slot holds the finish object with
	 * id 23.
	 */
	private GameObject[] hazards = new GameObject[hazardCount];
	public Actor player;
	/**
	 * With rowCount this fixes the board height; tiles, decor positions and the visible-row range
	 * all scale with it.
	 */
	private int rowHeight = 70;
	/**
	 * boostTimer counts render calls while boosted; it starts at 100, is reset to 100 by item 21
	 * and sits at -1 once a boost has ended.
	 */
	private int columnOffset = 37,
				columnOffsetA = 37,
				columnOffsetB = 48,
				offsetX,
				offsetY,
				boardWidth = 176,
				boostTimer = 100;
	/**
	 * Reset to 0 when a level is finished; both contact checks add ItemData points to it.
	 */
	public static int score = 0;
	/**
	 * Counts pickups of the level's required item when its goal type is 1.
	 */
	private int collected = 0;
	/**
	 * 1 while a jump is pending; the bounce in render clears it when it uses it.
	 */
	private int jumpRequested = 0;
	private int onGround = 0;
	/**
	 * Number of render calls between player animation frames; tickCounter counts down to 0 and is
	 * reloaded from this.
	 */
	private int tickReload = 10;
	private int tickCounter;
	/**
	 * Next free slot in items during setup; initBoard and checkPlayerCollisions also reuse it as a
	 * scratch random value.
	 */
	private int spawnIndex = 0;
	/**
	 * Static flag raised by the goal check in render or by the id 23 hazard, and acted on at the
	 * start of the next render call.
	 */
	public static boolean levelDone = false;
	private Random rng = new Random();
	/**
	 * Pool of ids a hazard can receive when it is created or respawned.
	 */
	private int[] hazardIds = new int[]
                                              {
												32,33,34,
												35,36,37,
												38,39,40,
												41,42,43,
												44,45,46,
												47,48,49,
												50
                                              };
	/**
	 * Clip bounds passed to the sprite calls, taken from the screen size when the object is built.
	 */
	private int[] screenRect = new int[]
                                            {
                                            0,
                                            0,
                                            GameCanvas.screenWidth,
                                            GameCanvas.screenHeight
                                            };
	/**
	 * Width of each of the three hazard lanes; it reads columnOffset, which is why that field is
	 * declared earlier. A 240 pixel screen gives (240-37-37)/3 = 55; screens of 176 or less use
	 * 176 and get 34.
	 */
	private int laneWidth = GameCanvas.screenWidth>176?
                            	(GameCanvas.screenWidth-columnOffset-columnOffset)/3:
                            	(176-columnOffset-columnOffset)/3;

	/**
	 * Sets the theme the next initBoard uses; the constructor and render overwrite it from the
	 * level's mode.
	 */
	public static void setTheme(int theme)
	{
			GameLevel.theme=theme;
	}
	public final int getMaxItems()
	{
		return maxItems;
	}
	/**
	 * Returns the wider of boardWidth and the screen width, so a 128 pixel screen still lays out a
	 * 176 pixel board.
	 */
	public final int getPaddedWidth()
	{
		if(boardWidth > GameCanvas.screenWidth)
		{
			return boardWidth;
		}
		return GameCanvas.screenWidth;
	}
	/**
	 * True after a bounce without a jump request, until the next jump.
	 */
	public final boolean isOnGround()
	{
		if(onGround == 0)
		{
			return false;
		}
		return true;
	}
	/**
	 * Only records the request; render applies it when the player next falls to the bottom of the
	 * screen.
	 */
	public final void requestJump()
	{
		jumpRequested = 1;
	}
	public final void setOffsetX(int offsetX)
	{
		this.offsetX = offsetX;
	}
	public final int getOffsetX()
	{
		return offsetX;
	}
	public final void setOffsetY(int offsetY)
	{
		this.offsetY = offsetY;
	}
	public final int getOffsetY()
	{
		return offsetY;
	}
	/**
	 * All rows less one screen and one row: with a 208 pixel screen, 80*70-208-70 = 5322. Markers
	 * and items are placed up to this height above the screen bottom.
	 */
	public final int getBoardHeight()
	{
		return leftColumn.length*rowHeight-GameCanvas.screenHeight-rowHeight;
	}
	private void initBoard()
	{
		//1. tile palettes for the theme
		//2. random tile rows for the left and right sides
		if(theme==1)
		{
			// Any theme other than 1 or 2 keeps whatever palettes are already held.
			leftPalette = new int[]
                                       {3,4,1,2};
			rightPalette = new int[]
                                          {155,156,151,152};
		}
		if(theme==2)
		{
			leftPalette = new int[]
                                       {113,112,112,113};
			rightPalette = new int[]
                                      {153,154,154,153};
		}
		// Each row draws a value 0-19, and dividing by 5 picks palette index 0-3 evenly, so 13
		// gives index 2. Rows 0 to 3 never take the forced tile.
		for(int i = 0;i < rowCount;i++)
		{
			// the last palette tile is forced after a run without it
			spawnIndex = Math.abs(rng.nextInt())%20;
			// Only rows written earlier in this same pass are read, so values left from a previous
			// level have no effect.
			if(i > 3&&(leftColumn[i-1]!=leftPalette[3]&&leftColumn[i-2]!=leftPalette[3]&&
					leftColumn[i-2]!=leftPalette[3]&&leftColumn[i-3]!=leftPalette[3]&&leftColumn[i-4]!=leftPalette[3]))
			{
				leftColumn[i] = leftPalette[3];
			}
			else
			{
				leftColumn[i] = leftPalette[spawnIndex/5];//0,1,2,3
			}
			spawnIndex = Math.abs(rng.nextInt())%20;
			// The right side checks only three earlier rows, so the last palette tile appears
			// there after at most three rows without it.
			if(i > 3&&(rightColumn[i-1]!=rightPalette[3]&&rightColumn[i-2]!=rightPalette[3]&&
					rightColumn[i-2]!=rightPalette[3]&&rightColumn[i-3]!=rightPalette[3]))
			{
				rightColumn[i] = rightPalette[3];
			}
			else
			{
				rightColumn[i] = rightPalette[spawnIndex/5];//0,1,2,3
			}
		}
		
		// Wider screens advance the player animation more often: every 5 calls at 352 pixels and
		// up, every 10 at 176 and up, every 30 below. checkPlayerCollisions makes the same choice
		// when a marker is hit.
		if(GameCanvas.screenWidth>=352)
		{
			tickReload = 5;
			tickCounter = tickReload;
		}
		else if(GameCanvas.screenWidth>=176)
		{
			tickReload = 10;
			tickCounter = tickReload;
		}
		else
		{
			tickReload = 30;
			tickCounter = tickReload;
		}

		// Theme 1 takes the first value of each pair; theme 2 and any other theme take the second.
		stripeIdsA[0] = theme==1?66:109;
		stripeIdsB[0] = theme==1?171:172;
		stripeIdsA[2] = theme==1?67:110;
		stripeIdsB[2] = theme==1?174:173;
	}
	private void spawnItems()
	{
		//1. markers along the board
		//2. level items
		//3. items that complete the target score
		//4. required items up to the finish
		int markerCount = getBoardHeight()/chunkHeight;
		
		// One marker per 360 pixel chunk: a 5322 board gives 14 markers in slots 0-13, centred on
		// the padded width and spaced 360 pixels upward from the screen bottom. Their -4 argument
		// matches the type checkPlayerCollisions tests for markers.
		for(int i = 0;i < markerCount;i++)
		{
			items[i] = new GameObject(23,
				(GameCanvas.screenWidth>176?GameCanvas.screenWidth:176)/2,
				-((i+1)*chunkHeight)+GameCanvas.screenHeight,
				-4,
				0,
				0,
				false);
			spawnIndex = i;
		}
		// spawnIndex is now markerCount, the first slot after the markers.
		spawnIndex++;
		
		// Modes 2 and 3 get markers only; their play objects are the hazards built in render.
		if(LevelData.modes[levelIndex]!=2&&LevelData.modes[levelIndex]!=3)
		{
			// vertical spacing between items, smaller for higher targets
			int spacing;
			if(LevelData.targets[levelIndex]<200000)
			{
				spacing=20;
			}
			else if(LevelData.targets[levelIndex]<600000)
			{
				spacing=15;
			}
			else if(LevelData.targets[levelIndex]<1130000)
			{
				spacing=9;
			}
			else
			{
				spacing=7;
			}

			int pointSum = 0;
			// getBoardHeight()+screenHeight is always 5530, so a spacing of 20 gives 276 item
			// slots and a spacing of 7 gives 790.
			int count = (getBoardHeight()+GameCanvas.screenHeight) / spacing;
			int first;
			// first and last bound the range of ItemData entries this level cycles through.
			int itemIndex = first = LevelData.firstItems[levelIndex];
			int last = LevelData.lastItems[levelIndex];
			int columnPos;
			int boostSlot = 0;
			int i;
			// Slot i is placed spacing pixels above the one before, starting half a screen up. A
			// skipped item leaves its slot null but still takes up its spacing and, for goal type
			// 0, still adds to pointSum.
			for(i = spawnIndex;i < spawnIndex+count;i++)
			{
				// x lies in 37 to screenWidth-38, inside 37 pixel margins on both sides.
				columnPos = 37 +
							Math.abs((rng.nextInt()))
										%(GameCanvas.screenWidth - 37-37);//left/right margins
				if(ItemData.ids[itemIndex]==21)
				{
					// only every fifth of these is placed
					if(++boostSlot == 5)
					{
						boostSlot = 0;
						// Id 21 is also left out when it is the required item, since required
						// items are placed by the goal type 1 block below.
						if(LevelData.requiredItems[levelIndex]!=ItemData.ids[itemIndex])
						{
							items[i] = new GameObject(ItemData.ids[itemIndex],
												columnPos,GameCanvas.screenHeight/2-(i-spawnIndex)*spacing,
												1,
												0,
												0,
												false);
						}
					}
				}
				else
				{
					// Mode 0 reads the ids table and mode 1 the altIds table at the same index;
					// either way the required item is left out here.
					if(LevelData.modes[levelIndex] == 0&&LevelData.requiredItems[levelIndex]!=ItemData.ids[itemIndex])
					{
						items[i] = new GameObject(ItemData.ids[itemIndex],
											columnPos,GameCanvas.screenHeight/2-(i-spawnIndex)*spacing,
											1,
											0,
											0,
											false);
					}
					if(LevelData.modes[levelIndex] == 1&&LevelData.requiredItems[levelIndex]!=ItemData.altIds[itemIndex])
					{
						items[i] = new GameObject(ItemData.altIds[itemIndex],
											columnPos,GameCanvas.screenHeight/2-(i-spawnIndex)*spacing,
											1,
											0,
											0,
											false);
					}
				}
				if(LevelData.goalTypes[levelIndex]==0)
				{
					pointSum +=  ItemData.points[itemIndex];
				}
				// itemIndex cycles from firstItems to lastItems inclusive, then starts again at
				// firstItems.
				if(itemIndex+1 > last)
				{
					itemIndex = first;
				}
				else
				{
					itemIndex++;
				}
			}
			// spawnIndex now points past the last item slot, even if the final slots stayed null.
			spawnIndex = i;
		
			// For goal type 0, if the cycled items' points do not exceed the target, copies of the
			// last item are stacked at x 0 at the top of the board. Example: pointSum 9000, target
			// 10000 and a last item worth 250 add four copies, for j at 9000, 9250, 9500 and 9750.
			if(LevelData.goalTypes[levelIndex]==0&&pointSum<=LevelData.targets[levelIndex])
			{
				for(int j = pointSum;j < LevelData.targets[levelIndex];j += 
					ItemData.points[LevelData.lastItems[levelIndex]])
				{
					if(LevelData.modes[levelIndex]==0)
					{
						items[spawnIndex] = new GameObject(ItemData.ids[LevelData.lastItems[levelIndex]],
							0,//leftmost pos
							GameCanvas.screenHeight-getBoardHeight(),
							1,
							0,
							0,
							false);
					}
					if(LevelData.modes[levelIndex]==1)
					{
						items[spawnIndex] = new GameObject(ItemData.altIds[LevelData.lastItems[levelIndex]],
							0,//leftmost pos
							GameCanvas.screenHeight-getBoardHeight(),
							1,
							0,
							0,
							false);
					}
					spawnIndex++;
				}
			}
			if(LevelData.goalTypes[levelIndex]==1)
			{
				// gap spreads the required items evenly from the top of the board downward. A 5210
				// board with a target of 5 puts one every 1042 pixels. A target of 0 makes this a
				// division by zero.
				int gap = getBoardHeight()/LevelData.targets[levelIndex];
				
				for(int j = 0;j < LevelData.targets[levelIndex];j++)
				{
					columnPos = 37 +
								Math.abs((rng.nextInt()))
											%(GameCanvas.screenWidth - 37 - 37);//left/right margins
					items[spawnIndex] = new GameObject(
						LevelData.requiredItems[levelIndex],
						columnPos,
						GameCanvas.screenHeight-getBoardHeight()+j*gap,
						1,
						0,
						0,
						false);
					spawnIndex++;
				}
			}
		}
	}
	/**
	 * Walks the rows again and writes side decor and obstacles from spawnIndex on. It reads the
	 * columns and palettes set by initBoard and needs spawnItems to have set spawnIndex first.
	 */
	private void spawnDecor()
	{
		// Each flag flips only when a piece is placed on its side, so theme 1 alternates between
		// two piece ids along each side.
		boolean leftAlternate = false,
				 rightAlternate = false;
		for(int i = 0;i < rowCount;i++)
		{
			//decor on the left side
			if(leftColumn[i]==leftPalette[2]&&i%2==0&&i!=0)
			{
				// Left decor needs the palette[2] tile on an even row above row 0. Its y follows
				// row i: for i=2 on a 208 pixel screen, -3*70+208+33 = 31.
				if(theme==1)
				{
					items[spawnIndex] = leftAlternate?
								new GameObject(
								27,
								25-5,//x
								 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
								0,
								1,
								94,
								false)
								:
								new GameObject(
								24,
								40-5,//x
								 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
								-2,
								0,
								0,
								false);
				}
				if(theme==2)
				{
					items[spawnIndex] = new GameObject(
															26,
															25-5,//x
															 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
															0,
															1,
															91,
															false);
				}
				leftAlternate = leftAlternate==false;
				spawnIndex++;
			}
			//decor on the right side
			if(rightColumn[i] == rightPalette[2]&&leftColumn[i] != leftPalette[2]&&i%2==0&&
						i != 0)
			{
				// A row gets right decor only when the left side has none. Every right-side piece
				// is built with a last argument of true and every left one with false, matching
				// the isFlipped tests in checkPlayerCollisions.
				if(theme==1)
				{
					items[spawnIndex] = rightAlternate?
										new GameObject(
										34,
										boardWidth>GameCanvas.screenWidth?
												boardWidth-20:
												GameCanvas.screenWidth-20,
										 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
										0,
										1,
										114,
										true)
										:
										new GameObject(
										170,
										boardWidth>GameCanvas.screenWidth?
												boardWidth-20-32:
												GameCanvas.screenWidth-20-32,
										 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
										-2,
										0,
										0,
										true);
				}
				if(theme==2)
				{
					items[spawnIndex] = new GameObject(
															33,
															boardWidth>GameCanvas.screenWidth?
																	boardWidth-20:
																	GameCanvas.screenWidth-20,
															 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
															0,
															1,
															111,
															true);
				}
				rightAlternate = rightAlternate==false;
				spawnIndex++;
			}
			// The left palette[3] tile gets an id 29 piece on every row above row 0 in mode 0, but
			// only on even rows in mode 1; other modes get none.
			if(leftColumn[i]==leftPalette[3]&&i != 0)
			{
				if(LevelData.modes[levelIndex]==0)
				{
					items[spawnIndex] = new GameObject(
														29,
														40+5,//x+5
														 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
														-1,
														1,
														98,
														false);
					spawnIndex++;
				}
				if(LevelData.modes[levelIndex]==1&&i%2==0)
				{
					items[spawnIndex] = new GameObject(
							29,
							40+5,//x+5
							-(i+1)*rowHeight+GameCanvas.screenHeight+33,
							-1,
							1,
							98,
							false);
					spawnIndex++;
				}
			}
			// The right palette[3] tile gets an id 35 piece on every row above row 0 in mode 0 and
			// in mode 1 alike.
			if(rightColumn[i] == rightPalette[3]&&i != 0)
			{
				if(LevelData.modes[levelIndex]==0)
				{
					items[spawnIndex] = new GameObject(
									35,
									boardWidth>GameCanvas.screenWidth?
											boardWidth-40-5:
											GameCanvas.screenWidth-40-5,
									 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
									-1,
									1,
									115,
									true);
					spawnIndex++;
				}
				if(LevelData.modes[levelIndex]==1)
				{
					items[spawnIndex] = new GameObject(
									35,
									boardWidth>GameCanvas.screenWidth?
											boardWidth-40-5:
											GameCanvas.screenWidth-40-5,
									 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
									-1,
									1,
									115,
									true);
					spawnIndex++;
				}	
			}
			//rows without side decor
			if(
					leftColumn[i] != leftPalette[2]&&
					leftColumn[i] != leftPalette[3]&&
					rightColumn[i] != rightPalette[2]&&
					rightColumn[i] != rightPalette[3]&&
					i%2==0&&
					i != 0
				)
			{
				// With this, in modes 0 and 1 every even row above row 0 gets at least one piece.
				items[spawnIndex] = new GameObject(
						24,
						40+20,
						 -(i+1)*rowHeight+GameCanvas.screenHeight+33,
						-2,
						1,
						0,
						false);
				spawnIndex++;
			}
		}
	}
	/**
	 * Gives hazard i a new random id and column and returns it to its start y; the finish object
	 * with id 23 keeps its id. x is 37 plus a value below the padded width less 74, so on a 240
	 * pixel screen it lies in 37 to 202.
	 */
	private void respawnHazard(int i)
	{			
		int hazardIndex = Math.abs((rng.nextInt()))%hazardIds.length;
			int columnPos = Math.abs((rng.nextInt()))%
							(GameCanvas.screenWidth>boardWidth-1?
									GameCanvas.screenWidth-74:
									boardWidth-74);//left/right margins
				 if(hazards[i].getId()!=23)
				 {
				 hazards[i].setId(hazardIds[hazardIndex]);
				 }
				 hazards[i].setPosition(37 + columnPos,
									hazards[i].getStartY());
	}
	/**
	 * Sets the static levelIndex to 0 and takes the theme from that level's mode. The builders
	 * then run in the order they need: initBoard for the columns and palettes spawnDecor reads,
	 * spawnItems to move spawnIndex past its items, and spawnDecor last. No hazards are made here.
	 */
	public GameLevel(int levelIndex)
	{
		GameLevel.levelIndex=0;
		GameLevel.theme = LevelData.modes[GameLevel.levelIndex]+1;
		initBoard();		
		spawnItems();
		spawnDecor();
		player = new Actor(3,GameCanvas.screenWidth/2,GameCanvas.screenHeight/2);
	}
	/**
	 * Each call first handles a pending level change, then checks the goal and draws background,
	 * tiles, items, ground and player. It then applies the bottom bounce, draws the HUD, advances
	 * the boost and animation timers and, in player state 0, moves and draws the hazards.
	 */
	public final void render(Graphics g)
	{
		// The right column is drawn this many pixels in from the padded right edge: 37 for theme
		// 1, 48 otherwise.
		columnOffset=theme==1?columnOffsetA:columnOffsetB;

		if(GameCanvas.gameActive==false) {
			GameCanvas.gameActive = true;
		}
		// A loaded save takes the same path as a finished level. savedLevel holds the index of the
		// level last finished, so the increment below continues with the level after it.
		if(levelDone||GameCanvas.saveLoaded)
		{
			levelDone=false;
			
			if(GameCanvas.saveLoaded)
			{
			GameLevel.levelIndex=GameCanvas.savedLevel;
			GameCanvas.saveLoaded=false;
			}
			
			// The view and player return to the start before either the next level is built or the
			// end screen is shown.
			offsetY = 0;
			offsetX = 0;
			player.setPosition(GameCanvas.screenWidth/2,GameCanvas.screenHeight/2);
				
				// Moves on while the next index is below levelCount-1: with 20 levels, finishing
				// index 17 moves to 18, and finishing 18 shows screen 15 instead.
				if(GameLevel.levelIndex+1<LevelData.levelCount-1)
				{
				// The finished level's score is added to the total and its index stored before
				// levelIndex moves on.
				GameLevel.totalScore += GameLevel.score;
				GameCanvas.savedLevel = GameLevel.levelIndex;
				GameCanvas.setScreen(14);
				
				GameLevel.levelIndex = GameLevel.levelIndex+1;
				GameCanvas.gameActive=true;
				
				player.setMode(1);
				player.setVelocityY(0);
				player.stopHorizontal();
				player.accelDelay=5;
				player = null;
				// The next level starts with a new Actor capped at its smallMaxSpeed.
				player = new Actor(3,GameCanvas.screenWidth/2,GameCanvas.screenHeight/2);
				player.maxSpeed=player.smallMaxSpeed;
				GameLevel.score = 0;
				collected = 0;
				
				// Every slot is cleared because the builders only write the slots they use, and
				// leftovers from the last level would otherwise still be drawn and collided with.
				for(int i = 0;i<maxItems;i++)
				{
					items[i] = null;	
				}
				
				// Mode 0 uses theme 1 and mode 1 theme 2, each with full items and decor.
				switch(LevelData.modes[GameLevel.levelIndex])
				{
					
					case 0:
					{
						GameLevel.theme = 1;
						
						initBoard();
						spawnItems();
						spawnDecor();
						break;
					}
					case 1:
					{
						GameLevel.theme = 2;
						
						initBoard();
						spawnItems();
						spawnDecor();
						break;
					}
					case 3:
					case 2:
					{
						// Mode 2 maps to theme 1 and mode 3 to theme 2; the player starts at the
						// bottom centre with maxSpeed 3.
						GameLevel.theme=LevelData.modes[GameLevel.levelIndex]-1;
						player.setMode(2);
						player.setVelocityY(0);
						player.stopHorizontal();
						player.setPosition(GameCanvas.screenWidth/2,GameCanvas.screenHeight);
						this.player.accelDelay=2;
						player.setAction(0);
						player.maxSpeed=3;
						player.accelDelay=2;
						int hazardIndex = 0,
							lane = 0;
						// The first five hazards sit at a lane centre, lane*laneWidth-laneWidth/2:
						// with 55 pixel lanes that is 27, 82 or 137. They are staggered 70 pixels
						// apart upward from y 0.
						for(int i = 0;i < hazardCount-1;i++)
						{
							hazardIndex = Math.abs((rng.nextInt()))%hazardIds.length;
							lane = Math.abs((rng.nextInt()))%3+1;//one of three lanes
					
							hazards[i] = new GameObject(hazardIds[hazardIndex],
									lane*laneWidth-laneWidth/2,
									0-i*70,
									2,
									0,
									0,
									false);
						}
						// The last slot holds the finish object, id 23, which respawnHazard never
						// renames and which ends the level when checkHazardHits finds it at the
						// player.
						int columnPos = Math.abs((rng.nextInt()))%(GameCanvas.screenWidth-74);
						hazards[hazards.length-1] = new GameObject(
						23,
						37 + columnPos,
						0-hazards.length,
						-4,
						0,
						0,
						false);
						
						// No decor is built here, and spawnItems places only markers for modes 2
						// and 3.
						initBoard();
						spawnItems();
						break;
					}
				}
				}
				else
				{
					GameCanvas.setScreen(15);
					GameCanvas.gameActive=false;
				}
			
			
		}
		// This check only raises levelDone; the next level is set up at the top of the next render
		// call.
		switch(LevelData.goalTypes[levelIndex])
		{
		case 0:
		{
			if(score>=LevelData.targets[levelIndex])
			{
				levelDone = true;
			}
			break;
		}
		case 1:
		{
			if(collected>=LevelData.targets[levelIndex])
			{
				levelDone = true;
			}
			break;
		}
		}
		
		if(theme==1)
		{
			g.setColor(0xD85B51);
			g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		}
		else
		{
			g.setColor(0x668C80);
			g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		}
		
		final int stripeWidth = theme==1?148:111;
		// stripeCount+1 background stripe tiles are drawn so a partial tile covers the right edge.
		final int stripeCount = GameCanvas.screenWidth/stripeWidth;
		// On a 240 pixel screen with theme 1, 240/148 = 1, so tiles at x 30 and 178 are drawn,
		// alternating A and B ids.
		for(int j = 0;j <= stripeCount;j++)
		{
			SpriteRenderer.drawSubSprite(g,
					j%2==0?stripeIdsA[0]:stripeIdsB[0],
					offsetX+j*stripeWidth+30,
					offsetY+GameCanvas.screenHeight-98,
					20,
					screenRect,
					false);
			// The upper stripe row sits 220 or 188 pixels above the lower one and is raised
			// further by flashTimer.
			SpriteRenderer.drawSubSprite(g,
					j%2==0?stripeIdsA[2]:stripeIdsB[2],
					offsetX+j*stripeWidth+30,
					offsetY+GameCanvas.screenHeight-98-(theme==1?220:188)-flashTimer,
					20,
					screenRect,
					false);
		}
		
		// While the flash runs, a band flashTimer+5 pixels tall is filled just above the lower
		// stripes and shrinks by one pixel per call. render ends by clipping to a small
		// bottom-right box, so the clip is widened here first.
		if(flashTimer>0)
		{
			g.setColor(0xBE7C58);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.fillRect(offsetX,
					offsetY+GameCanvas.screenHeight-97 - flashTimer - 5,
					GameCanvas.screenWidth,
					flashTimer + 5);
			flashTimer--;
		}
		// only the rows visible on screen
		for(int k = offsetY/rowHeight>0?offsetY/rowHeight-1:0;
				k < (offsetY/rowHeight+GameCanvas.screenHeight/rowHeight+2<leftColumn.length?
						offsetY/rowHeight+GameCanvas.screenHeight/rowHeight+2:
							leftColumn.length);k++)
		{
			// Rows from one below the first visible row to two past the last are drawn, clamped to
			// 0-79. Example: offsetY 700 on a 208 pixel screen gives rows 9 to 13, and row 9 lands
			// at 700+208-700-20 = 188.
			SpriteRenderer.drawSubSprite(g, leftColumn[k], offsetX,offsetY+GameCanvas.screenHeight-(k+1)*rowHeight-20,20,screenRect,false);
			// The right tile is drawn columnOffset pixels in from the padded right edge.
			SpriteRenderer.drawSubSprite(g, rightColumn[k], offsetX+(boardWidth>GameCanvas.screenWidth?boardWidth:GameCanvas.screenWidth)-columnOffset, offsetY+GameCanvas.screenHeight-((k+1)*rowHeight)-20,20,screenRect,false);
		}
		for(int k = 0;k < maxItems;k++)//only items near the screen are drawn
		{
			// An item is drawn when offsetY plus its y lies between -50 and screenHeight+50; an
			// item at y -500 with offsetY 600 sits at 100.
			if(items[k] != null&&
				offsetY < -1*items[k].getY()+GameCanvas.screenHeight+50&&
				offsetY > -1*items[k].getY()-50)
			{
				items[k].paint(g, offsetX, offsetY, levelIndex);
			}
		}
		
		
		// Theme 1 draws a ground strip while the view is less than a screen from the start: a left
		// cap, middle pieces every 46 pixels and a right cap 70 pixels in from the padded edge.
		if(offsetY < GameCanvas.screenHeight&&theme==1)
		{
			SpriteRenderer.drawSprite(g,
							 34,
							 offsetX,
							 offsetY+GameCanvas.screenHeight-50,
							 0,
							 new int[]
                                     {
                                     0,
                                     0,
                                     GameCanvas.screenWidth,
                                     GameCanvas.screenHeight
                                     }
			);
			final int segmentWidth = 46;
			// On a 240 pixel screen, (240-65-63)/46+1 = 3 pieces are drawn, at 61, 107 and 153.
			int segmentCount = ((boardWidth>GameCanvas.screenWidth?
								boardWidth:GameCanvas.screenWidth)-65-63)/segmentWidth+1;
			for(int i = 0;i < segmentCount;i++)
			{
				SpriteRenderer.drawSprite(g,
						33,
						offsetX+61+i*segmentWidth,
						offsetY+GameCanvas.screenHeight-50,
						0,
						screenRect);
			}
			
			SpriteRenderer.drawSprite(g,
					 35,
					 offsetX+(boardWidth>GameCanvas.screenWidth?
								boardWidth:GameCanvas.screenWidth)-70,
					 offsetY+GameCanvas.screenHeight-50,
					 0,
					 new int[]
                             {
                             0,
                             0,
                             GameCanvas.screenWidth,
                             GameCanvas.screenHeight
                             }
			 );
		}
		
		if(offsetY < GameCanvas.screenHeight&&theme==2)
		{
			SpriteRenderer.drawSprite(g,
						37,
						offsetX,
						offsetY+GameCanvas.screenHeight-33,
						0,
						new int[]//bounds
                                    {
                                    0,
                                    0,
                                    GameCanvas.screenWidth,
                                    GameCanvas.screenHeight
                                    }
			);
			// On a 240 pixel screen this draws 3 pieces at 60, 116 and 172, and the right cap goes
			// at 170.
			final int squareWidth = 46+10;
			// the count uses the narrower step, the placement the wider one
			int segmentCount = ((boardWidth>GameCanvas.screenWidth?
								boardWidth:GameCanvas.screenWidth)-65-63)/46+1;
			for(int i = 0;i < segmentCount;i++)
			{
				SpriteRenderer.drawSprite(g,
						36,
						offsetX+60+i*squareWidth,
						offsetY+GameCanvas.screenHeight-33,
						0,
						screenRect);
			}
			
			SpriteRenderer.drawSprite(g,
					38,
					offsetX+(boardWidth>GameCanvas.screenWidth?
							boardWidth:GameCanvas.screenWidth)-70,
					offsetY+GameCanvas.screenHeight-33,
					0,
					new int[]
                            {
                            0,
                            0,
                            GameCanvas.screenWidth,
                            GameCanvas.screenHeight
                            }
			);
			
			// Theme 2 also draws sprite 23 near the left edge, 134 pixels above the screen bottom.
			SpriteRenderer.drawSprite(g,
					23,
					offsetX+37,
					offsetY+GameCanvas.screenHeight-134,
					0,
					new int[]
                            {
                            0,
                            0,
                            GameCanvas.screenWidth,
                            GameCanvas.screenHeight
                            }
			);
		}

		// The player's base animation is drawn on the screen bottom under the player's x.
		SpriteRenderer.drawAnim(g,
				0,
				player.getX()+offsetX,
				offsetY+GameCanvas.screenHeight-2,
				0,
				false,
				screenRect);
		
		if(player.getState() != 0)
		{
			// The jump triggers only while the player falls, its velocity below zero, within 20
			// pixels of the screen bottom. A pending jump request launches at maxSpeed. Without
			// one the player bounces at a velocity of 1.
			if(
					player.getY()+150>offsetY +GameCanvas.screenHeight&&
					player.getVelocityY()<0&&
					player.getY()+20>offsetY +GameCanvas.screenHeight
					)
			{
				// A jump uses up the request and clears onGround; theme 1 also starts the 30-call
				// flash.
				if(jumpRequested==1)
				{
				SpriteRenderer.drawAnim(g,
						1,
						player.getX()+offsetX,
						offsetY+GameCanvas.screenHeight-2,
						0,
						false,
						screenRect);
				onGround = 0;
				jumpRequested=0;
				player.setVelocityY(player.maxSpeed);
				player.setCombo(0);
				if(theme==1)
				{
					flashTimer=30;
				}
				}
				else
				{
					// A bounce without a request sets onGround, which isOnGround reports until the
					// next jump.
					player.setVelocityY(1);
					player.setCombo(0);
					onGround = 1;
				}
			}
		}
		else 
			if(player.getState()!=0)
			{
				SpriteRenderer.drawAnim(g,
						1,
						player.getX()+offsetX,
						offsetY+GameCanvas.screenHeight,
						0,
						false,
						screenRect);
			}

		//level goal status
		if(GameCanvas.screenWidth > 128)
		{
			// Screens wider than 128 show full numbers: goal type 0 shows score/target, type 1 the
			// required item's sprite and collected/target, types 2 and 3 the score alone.
			if(LevelData.goalTypes[levelIndex]==0)
			{
				TextManager.drawBytes(g,TextManager.toBytes(score+"/"+LevelData.targets[levelIndex]),GameCanvas.screenWidth-120,0,0);	
			}
			else
			if(LevelData.goalTypes[levelIndex]==1)
			{
				SpriteRenderer.drawSubSprite(g,LevelData.requiredItems[levelIndex],GameCanvas.screenWidth-60,0,20,screenRect,false);
				TextManager.drawBytes(g,TextManager.toBytes(collected+"/"+LevelData.targets[levelIndex]),GameCanvas.screenWidth-(levelIndex==18?25:40),0,0);
			}
			else
			if(LevelData.goalTypes[levelIndex]==2||LevelData.goalTypes[levelIndex]==3)
			{
				TextManager.drawBytes(g,TextManager.toBytes(String.valueOf(score)),GameCanvas.screenWidth-40,0,0);	
			}
		}
		else//small screens
		{
			if(LevelData.goalTypes[levelIndex]==0)
			{
				// Small screens show truncated thousands: score 12345 with target 50000 reads
				// 12k/50k.
				TextManager.drawBytes(g,TextManager.toBytes(score/1000+"k/"+(LevelData.targets[levelIndex]/1000)+"k"),GameCanvas.screenWidth-73,0,0);
			}
			else
			if(LevelData.goalTypes[levelIndex]==1)
			{
				SpriteRenderer.drawSubSprite(g,LevelData.requiredItems[levelIndex],GameCanvas.screenWidth-60,0,20,screenRect,false);
				TextManager.drawBytes(g,TextManager.toBytes(collected+"/"+LevelData.targets[levelIndex]),GameCanvas.screenWidth-(levelIndex==18?25:40),0,0);
			}
			else
			if(LevelData.goalTypes[levelIndex]==2||LevelData.goalTypes[levelIndex]==3)
			{
				TextManager.drawBytes(g,TextManager.toBytes(String.valueOf(score)),GameCanvas.screenWidth-40,0,0);	
			}
		}
		//height display
		{
			// The height readout is only for modes 0 and 1. The climbed height is screenHeight - y
			// - 20, so a player at y -1000 on a 208 pixel screen reads 1188.
			if(LevelData.modes[levelIndex]==0||LevelData.modes[levelIndex]==1)
			{
				TextManager.drawBytes(g,TextManager.toBytes("1"),0,0,0);
				TextManager.drawBytes(g,TextManager.toBytes("^"),0,0,0);
				if(-1*(player.getY()-GameCanvas.screenHeight)-20 > 0)
				{
					// When the goal is one required item, which spawnItems puts at the top of the
					// board, the readout is the distance up to it, y + boardHeight - screenHeight:
					// with y -1000, a 5322 board and a 208 screen that is 4114.
					if(
					LevelData.goalTypes[levelIndex] == 1&&LevelData.targets[levelIndex] == 1)
					{
					TextManager.drawBytes(g,TextManager.toBytes(String.valueOf(
							-1*(GameCanvas.screenHeight - getBoardHeight() - player.getY())
					)),10,0,0);
					}
					else
					{
						TextManager.drawBytes(g,TextManager.toBytes(
								String.valueOf(-1*(player.getY()-GameCanvas.screenHeight)-20)
								),10,0,0);
					}
				}
				else
				{
					// Before the player has climbed, the single-item case shows boardHeight -
					// screenHeight and every other case shows 0.
					if(
							LevelData.goalTypes[levelIndex] == 1&&LevelData.targets[levelIndex] == 1)
					{
					TextManager.drawBytes(g,TextManager.toBytes(String.valueOf(
							getBoardHeight() - GameCanvas.screenHeight
							)),
							10,0,0);
					}
					else
					{
						TextManager.drawBytes(g,TextManager.toBytes("0"),10,0,0);
					}
				}
			}
		}
		
		// boostTimer only counts down, by one per call, while the player is boosted.
		if(boostTimer > 0&&player.isBoosted())
		{
			boostTimer--;
		}
		// When the boost timer runs out, the boost ends and the normal tick is restored. boostTimer
		// of -1 stops this from firing again until an item with id 21 resets it.
		if(boostTimer == 0&&player.isBoosted() == true)
		{
			player.stopBoost();
			tickCounter = 10;
			tickReload = 10;
			boostTimer = -1;
		}
		
		// With tickReload 10 the player frame advances on every tenth call; the 1000 set by item
		// 21 advances it only once per 1000 calls.
		tickCounter--;
		if(tickCounter == 0)
		{
			tickCounter = tickReload;
			player.nextFrame();
		}
		
		// Each hazard moves by its speed on every call. All hazardCount slots are dereferenced,
		// and only the mode 2 and 3 branch above fills them.
		if(player.getState() == 0)
		{
			for(int i = 0;i < hazardCount;i++)
			{
				hazards[i].setPosition(hazards[i].getX(), hazards[i].getY()+hazards[i].getSpeed());
				hazards[i].paint(g,offsetX,offsetY,levelIndex);
			}
		}
		
		player.paint(g, offsetX, offsetY,getBoardHeight());
		// The clip is left on the bottom-right 40 by 15 box where text 9 is drawn; the flash block
		// widens it again when it runs.
		g.setClip(GameCanvas.screenWidth-40, GameCanvas.screenHeight-15, 40, 15);
		g.setColor(0);
		TextManager.drawText(g,9
				,GameCanvas.screenWidth-40+5, GameCanvas.screenHeight-15
				, 0);
	}
	/**
	 * A hazard within 30 pixels of the player's x and 5 to 40 pixels above the screen bottom adds
	 * its points and respawns; the finish object also raises levelDone. A hazard that has fallen
	 * below the screen respawns without scoring.
	 */
	public final void checkHazardHits()
	{
		for(int i = 0;i < hazardCount;i++)
		{
			if(
				hazards[i] !=  null&&
				hazards[i].getX() > player.getX()-30&&
				hazards[i].getX() < player.getX()+30&&
				hazards[i].getY() > GameCanvas.screenHeight-40&&
				hazards[i].getY() < GameCanvas.screenHeight-5
			)
			{
				if(hazards[i].getId()==23)
				{
					levelDone=true;
				}
					int pointIndex = 0;
					// Looks up the point index by matching the id against the ids or altIds table
					// chosen by the level's mode. With no match, index 0 is used.
					for(int n = 0;n < ItemData.ids.length;n++)
					{
						if(LevelData.modes[levelIndex]==0 && hazards[i].getId() == ItemData.ids[n])
						{
							pointIndex=n;
						}
						if(LevelData.modes[levelIndex]==1 && hazards[i].getId() == ItemData.altIds[n])
						{
							pointIndex=n;
						}
					}
				// When an id appears more than once in the table, the last match wins. In a mode
				// other than 0 or 1 neither test matches, so each hit adds ItemData.points[0].
				score += ItemData.points[pointIndex];
				
				respawnHazard(i);
			}
			if(hazards[i].getY()>GameCanvas.screenHeight)
			{
				respawnHazard(i);
			}
		}
	}
	/**
	 * Tests every non-null item against the player by type: markers, collectibles and, unless the
	 * player is boosted, side obstacles, moving obstacles and static stoppers. A collected item's
	 * slot is set to null before the later tests, so they skip it.
	 */
	public final void checkPlayerCollisions()
	{
		for(int i = 0;i < maxItems;i++)
		{
			//markers
				if(items[i] != null&&
						items[i].getType() == -4&&
					player.getX() < items[i].getX()+30&&
					player.getX() > items[i].getX()-20&&
					player.getY() < items[i].getY()+50+15&&
					player.getY() > items[i].getY()+50-15)
				{
					// A marker hit inside x-20 to x+30 and 15 pixels around y+50 reverses a
					// positive vertical velocity and ends any boost; otherwise it adds 1 to the
					// velocity.
					if(player.getVelocityY()>0)
					{
						if(player.isBoosted())
						{
							player.stopBoost();
						}
						player.setVelocityY(-1*player.getVelocityY());
					}
					else
					{
							player.setVelocityY(player.getVelocityY()+1);
					}
					
					// The animation tick goes back to the screen-width value from initBoard, which
					// also replaces the 1000 set by item 21.
					if(GameCanvas.screenWidth>=352)
					{
						tickReload = 5;
						tickCounter = tickReload;
					}
					else if(GameCanvas.screenWidth>=176)
					{
						tickReload = 10;
						tickCounter = tickReload;
					}
					else
					{
						tickReload = 30;
						tickCounter = tickReload;
					}
					
					player.setAction(36);
				}
			//collectible items
				if(items[i] != null&&
				items[i].getType() > 0&&
				player.getX() < items[i].getX()+40&&
					player.getX() > items[i].getX()-20&&
					player.getY() < items[i].getY()+50+15&&
					player.getY() > items[i].getY()+50-15&&
					items[i].isVisible()
					)
				{
					// Item 21 starts a boost: the animation tick slows to 1000, boostTimer
					// restarts at 100 and the vertical velocity becomes half of maxSpeed. Because
					// the boost starts first, taking it does not advance the frame below.
					if(items[i].getId() == 21)
					{
						tickReload = 1000;
						tickCounter = tickReload;
						boostTimer = 100;
						player.setVelocityY(player.maxSpeed/2);
						player.startBoost();
					}
					// Points use the same last-match lookup as checkHazardHits.
					int pointIndex=0;
					for(int i2 = 0;i2 < ItemData.ids.length;i2++)
					{
						if(LevelData.modes[levelIndex]==0 && items[i].getId() == ItemData.ids[i2])
						{
							pointIndex=i2;
						}
						if(LevelData.modes[levelIndex]==1 && items[i].getId() == ItemData.altIds[i2])
						{
							pointIndex=i2;
						}
					}
					score += ItemData.points[pointIndex];
					if(LevelData.goalTypes[levelIndex] == 1&&items[i].getId() == LevelData.requiredItems[levelIndex])
					{
						collected++;
					}
					// Clearing the slot removes the item from drawing and from every later test.
					items[i] = null;
					player.setCombo(player.getCombo()+1);
					
					if(player.isBoosted() == false)
					{
						player.nextFrame();
					}
				}

				// Every obstacle contact below is skipped while boosted. A nonzero hitTimer also
				// skips an obstacle; a hit sets it to 20, 10 or 50.
				if(player.isBoosted() == false)
				{
					//static obstacle on the left side
					if(
					items[i] != null&&
							items[i].hitTimer == 0&&
						items[i].getType() == 0&&
						items[i].isFlipped() == false&&
						player.getX()+offsetX < items[i].getX()+35&&
							player.getY() < items[i].getY()+50+5&&
							player.getY() > items[i].getY()+50-5&&
							player.getVelocityY() > 0&&
						items[i].getType() == 0
							)
					{
						// A left obstacle, not flipped, is hit when the player's x plus offsetX is
						// left of x+35, within 5 pixels of y+50 and moving with positive vertical
						// velocity. The velocity is reversed and the player is pushed right by a
						// random 0, 11 or 33 pushRight calls.
						if(SoundManager.isVibrationOn())
						{
							SoundManager.vibrate();
						}
						player.setVelocityY(-1*player.getVelocityY());
						
						// random bounce distance to the right
						spawnIndex = Math.abs((rng.nextInt()))%3;
						if(spawnIndex==1)
						{
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
						}
						else if(spawnIndex==2)
						{
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
							player.pushRight();
						}
						
						// hitTimer 20 keeps this obstacle from firing again while it is nonzero;
						// ids 24 and 30 give action 2, all others 36.
						items[i].hit();
						items[i].hitTimer = 20;
						
						if(items[i].getId() == 24||
							items[i].getId() == 30)
						{
							player.setAction(2);
						}
						else
						{
						player.setAction(36);
						}
					}
					
					//static obstacle on the right side
					if(
					items[i] != null&&
							items[i].hitTimer == 0&&
						items[i].getType() == 0&&
						items[i].isFlipped() == true&&
						player.getX()-offsetX > items[i].getX()-35&&
							player.getY() < items[i].getY()+50+5&&
							player.getY() > items[i].getY()+50-5&&
							player.getVelocityY() > 0
							)
					{
						// The flipped obstacle on the right mirrors the left case: it compares the
						// player's x less offsetX with x-35 and pushes left 0, 12 or 36 times.
						if(SoundManager.isVibrationOn())
						{
							SoundManager.vibrate();
						}
						player.setVelocityY(-1*player.getVelocityY());
						
						// random bounce distance to the left
						spawnIndex = Math.abs((rng.nextInt()))%3;
						if(spawnIndex==1)
						{
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
							player.pushLeft();
						}
						else
							if(spawnIndex==2)
								{
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
									player.pushLeft();
								}
						
						items[i].hit();
						items[i].hitTimer = 20;
						
						// Here ids 31 and 170 give action 2.
						if(items[i].getId() == 31||
								items[i].getId() == 170)
						{
							player.setAction(2);
						}
						else
						{
						player.setAction(36);
						}
					}

					//moving obstacles updateTouch the player
					if(items[i] != null&&
					items[i].getType() == -1)
					{
						// Moving obstacles update their touch state on every pass, hit or not.
						items[i].updateTouch(player.getX(),player.getY(),offsetX);
					}
					// A touched moving obstacle on the left hits when the player's x plus offsetX
					// is left of x+30 and the player's y is 20 to 50 greater than the obstacle's.
					// The player gets maxSpeed as vertical velocity and the obstacle waits out a
					// hitTimer of 10.
					if(items[i] != null&&
					items[i].hitTimer == 0&&
					items[i].getType() == -1&&items[i].isTouched() == true&&
					player.getX()+offsetX < items[i].getX()+30&&
					items[i].isFlipped() == false&&
					player.getY() < items[i].getY()+50&&
					player.getY() > items[i].getY()+20
					)
						{
							player.setVelocityY(player.maxSpeed);
							
									items[i].hitTimer = 10;
						items[i].hit();
						}

					// The flipped case mirrors it, comparing the player's x less offsetX with
					// x-30.
					if(items[i] != null&&
					items[i].hitTimer == 0&&
					items[i].getType() == -1&&items[i].isTouched() == true&&
					items[i].isFlipped() == true&&
					player.getX()-offsetX > items[i].getX()-30&&
					player.getY() < items[i].getY()+50&&
					player.getY() > items[i].getY()+20
					)
						{
							player.setVelocityY(player.maxSpeed);
							
									items[i].hitTimer = 10;
						items[i].hit();
						}
					//static					
					if(
					items[i] != null	&&
					items[i].hitTimer == 0	&&
					items[i].getType() == -2	&&
					player.getX() < items[i].getX()+20&&
					player.getX() > items[i].getX()-20&&
					player.getY() < items[i].getY()+30&&
					player.getY() > items[i].getY()
					&& player.getInvincibility() == 0
					)
						{
						// A static stopper hits within 20 pixels of its x and 0 to 30 pixels below
						// its y while the player has no invincibility. The vertical velocity drops
						// to 0 and the stopper waits out a hitTimer of 50.
						if(SoundManager.isVibrationOn())
						{
							SoundManager.vibrate();
						}
						player.setVelocityY(0);
						items[i].hitTimer = 50;
						player.setAction(2);
					}
				}
		}
	}
}
