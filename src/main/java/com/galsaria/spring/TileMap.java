/*
 * Holds a 32-by-32 grid of integer tile codes stored row-major in one array, plus per-run counters
 * and hint flags that init resets. Callers write tiles with put and read them with getTile and the
 * two solidity tests. clean wipes one code across the whole grid.
 */
package com.galsaria.spring;

public class TileMap {
	
	public static final int tileMapW = 32;
	public static final int tileMapH = 32;
    public static final int type_GENERAL = 0;
    public static final int type_LASER = 1;
    public static final int type_ENERGY = 2;
    public static final int type_SAW = 3;

	int displayW;
	int displayH;
	int[] tileMap;

	int lastBlockX;
	int lastBlockY;
	
	int worldOffsetY;
	int worldOffsetX;
    int worldNextHero;
    int worldAge;
    int worldNextHeroID;
    int worldOffsetYLowest;
    int heightReached;

    int shakeCountDown;
	
    boolean strictDelete;
    int lastType;
    int chapter;
    int[] heroSquad;
    boolean didHintRocket;
    boolean didHintBomb;
    boolean didHintSwitch;
    boolean didHintSave;
    boolean didHintMeteor;
    boolean didHintCan;
    int drinkCount;
 	
	public TileMap() {
        // Row-major layout: tile (x, y) sits at y*32+x, so (3, 2) is index 67.
        tileMap = new int[tileMapW*tileMapH];
        heroSquad = new int[32];
	}

	public final void init() {
        didHintRocket = false;
        didHintBomb = false;
        didHintSwitch = false;
        didHintSave = false;
        didHintMeteor = false;
        didHintCan = false;
        drinkCount = 0;
        worldNextHero = -1200;
        worldNextHeroID = 1;
        chapter = 1;
        shakeCountDown = 0;
        strictDelete = false;
        lastType = 0;
    }
	
	public final void put(int x, int y, int b) {
		// There is no bounds check here, so x and y must both lie in 0..31.
		tileMap[(y*tileMapW)+x] = b;
	}
	
	public final boolean isSolid(int blockX, int blockY) {
        // tile index 9 is not solid for the player
		if (blockX <= 0 || blockY <= 0 || blockX >= tileMapW || blockY >= tileMapH) return true;
		// Out-of-range coordinates count as solid, and so do all of row 0 and column 0, because
		// the guard above tests <= 0.
		return (tileMap[(blockY*tileMapW)+blockX] == 0 || tileMap[(blockY*tileMapW)+blockX] == 9) == false;			
	}
	
	public final boolean isSolidForMonster(int blockX, int blockY) {
		if (blockX <= 0 || blockY <= 0 || blockX >= tileMapW || blockY >= tileMapH) return true;
		// Monsters may pass only code 0, so code 9 blocks them but not the player.
		return tileMap[(blockY*tileMapW)+blockX] != 0;
	}

    public final int getTile(int x, int y) {
		// Returns -1 for off-grid coordinates so callers can tell them apart from the empty code
		// 0.
		if (x < 0 || y < 0 || x>=tileMapW || y>=tileMapH) return -1;
	
		return tileMap[(y*tileMapW)+x];
	}
    
    public final void clean(int b) {
    	int x = TileMap.tileMapH;
    	
    	while (--x >= 0) {
    		int dx = TileMap.tileMapW;
    		while (--dx >= 0) {
    			// Every cell holding code b becomes empty 0, scanning rows from last to first.
    			if (tileMap[(x*TileMap.tileMapW)+dx] == b) tileMap[(x*TileMap.tileMapW)+dx] = 0;
    		}
    	}
    }
    
}
