/*
 * Checks game rules on the model objects directly, with no screen drawn. It covers the shared
 * object pools held in myCanvas, bullet-against-monster collision and hit results, each way the
 * player can die, and tile map lookups inside and outside the map. The helpers monster() and
 * bullet() build objects with fixed extra arguments, so each test passes only what it checks. The
 * pools are static, so a test must set every slot's deleted flag itself before relying on which
 * slot is free.
 */
package com.galsaria.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void poolsReuseFreedSlotsAndAFullPoolAddsNothing() {
        // Marking every slot live leaves slot 7 as the only free one, so the add below has exactly
        // one place to land.
        for (FX fx : myCanvas.fxList) fx.deleted = false;
        myCanvas.fxList[7].deleted = true;
        myCanvas.fxAdd(5, 6, FX.fCHAPTER, 3);
        assertEquals(3, myCanvas.fxList[7].SubType);
        assertFalse(myCanvas.fxList[7].deleted);
        // The pool is now full, so SubType 4 turning up in no slot shows that an add with no free
        // slot is dropped without replacing anything.
        myCanvas.fxAdd(5, 6, FX.fCHAPTER, 4);
        for (FX fx : myCanvas.fxList) assertTrue(fx.SubType != 4);

        for (Bullets bullet : myCanvas.bulletList) bullet.deleted = false;
        myCanvas.bulletList[3].deleted = true;
        myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bLASER, 9, 8, 1, 0, 0);
        assertEquals(Bullets.bLASER, myCanvas.bulletList[3].myType);
        // With 1 as the fifth argument the laser is expected to move at xSpeed 48. The add below
        // uses -1 and would give -48, so no -48 in any slot proves the full pool took nothing.
        assertEquals(48, myCanvas.bulletList[3].xSpeed);
        myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bLASER, 9, 8, -1, 0, 0);
        for (Bullets bullet : myCanvas.bulletList) assertTrue(bullet.xSpeed != -48);
    }

    /**
     * Every monster gets 2 as its fourth init argument and its own fresh 160 by 240 world.
     */
    static Monster monster(int type, int x, int y, int subType) {
        Monster monster = new Monster();
        TileMap world = new TileMap();
        world.displayW = 160;
        world.displayH = 240;
        monster.init(type, x, y, 2, subType, world);
        return monster;
    }

    /**
     * init takes the type fourth and the target x sixth, and every other argument is 0.
     */
    static Bullets bullet(int owner, int type, int x, int y, int targetX) {
        Bullets bullet = new Bullets();
        bullet.init(owner, x, y, type, 0, targetX, 0);
        return bullet;
    }

    @Test
    public void bulletsHitMonstersByTheirRules() {
        GamePlayer player = new GamePlayer();
        Monster robot = monster(Monster.mROBOT, 50, 100, 0);
        // A monster's laser placed exactly on the robot still misses it, so the owner decides the
        // outcome here, not the overlap.
        assertFalse(bullet(Bullets.OWNER_MONSTER, Bullets.bLASER, robot.x, robot.y, 0).collidesWith(robot));
        // A player bomb at the robot's right edge (x + w) and 16 above it still touches. The same
        // bomb one pixel further right misses, so the right edge counts as inside.
        Bullets bomb = bullet(Bullets.OWNER_PLAYER, Bullets.bBOMB, robot.x + robot.w, robot.y - 16, 1);
        assertTrue(bomb.collidesWith(robot));
        assertFalse(bullet(Bullets.OWNER_PLAYER, Bullets.bBOMB, robot.x + robot.w + 1, robot.y, 1).collidesWith(robot));
        assertTrue(robot.hit(bomb, player));
        assertEquals(999, robot.aiState);
        assertEquals(100, player.plScore);

        Monster chopper = monster(Monster.mCHOPPER, 50, 100, 0);
        // The same bomb on a chopper ends in aiState 998 rather than the robot's 999.
        assertTrue(chopper.hit(bomb, player));
        assertEquals(998, chopper.aiState);

        Monster platform = monster(Monster.mPLATFORM, 40, 100, 0);
        // A bomb falling at ySpeed 16 from y 80 onto a platform at y 100 is not a hit. It is
        // expected to end at y 84 and moving upward instead.
        Bullets falling = bullet(Bullets.OWNER_PLAYER, Bullets.bBOMB, 40, 80, 1);
        falling.ySpeed = 16;
        assertFalse(platform.hit(falling, player));
        assertEquals(84, falling.y);
        assertTrue(falling.ySpeed < 0);
        assertTrue(platform.hit(bullet(Bullets.OWNER_ANYONE, Bullets.bLASERV, 40, 100, 0), player));

        // The trigger sits 50 below the laser monster and still collides. It does not count as a
        // hit, but it moves the laser to aiState 2.
        Monster laser = monster(Monster.mLASER, 0, 100, 0);
        Bullets trigger = bullet(Bullets.OWNER_PLAYER, Bullets.bTRIGGER, 0, 150, 0);
        assertTrue(trigger.collidesWith(laser));
        assertFalse(laser.hit(trigger, player));
        assertEquals(2, laser.aiState);
    }

    @Test
    public void thePlayerDiesEachWayButNotWhileInvincible() {
        TileMap world = new TileMap();
        world.displayW = 160;
        world.displayH = 240;
        GamePlayer player = new GamePlayer();
        player.gameReset(50, 100);
        // While invincable is above 0, being hit, being electrified and playDead each leave the
        // player alive and not electrified.
        player.invincable = 5;
        player.hitByMonster(null);
        player.electrify();
        player.playDead(0, 0);
        assertFalse(player.died || player.isElectrified);

        player.invincable = 0;
        player.electrify();
        // Electrocution takes effect on the 49th update: after 48 the player still lives, and one
        // more update kills with diedCountDown at 0.
        for (int i = 0; i < 48; i++) player.update(world);
        assertFalse(player.died);
        player.update(world);
        assertTrue(player.died);
        assertEquals(0, player.diedCountDown);

        player.gameReset(50, 100);
        // playDead with 20 as its first argument is expected to push the body away at xSpeed 96.
        player.playDead(20, 0);
        assertTrue(player.died && player.isPushed);
        assertEquals(96, player.xSpeed);

        // Starting at y 250, below the 240-high display, one update kills the player with a hit
        // sound and a death countdown of 48.
        player.gameReset(50, world.displayH + 10);
        player.update(world);
        assertTrue(player.died && player.doHitSound);
        assertEquals(48, player.diedCountDown);
    }

    @Test
    public void tileMapAnswersAtAndPastItsEdges() {
        TileMap map = new TileMap();
        map.put(1, 1, 9);
        map.put(2, 1, 5);
        map.put(0, 0, 5);
        // Points at x 0, at y 0 and at x tileMapW (one column past the map) are expected to be
        // solid, although no tile was put at any of them.
        assertTrue(map.isSolid(0, 5) && map.isSolid(5, 0) && map.isSolid(TileMap.tileMapW, 5));
        assertFalse(map.isSolid(1, 1) || map.isSolid(3, 1));
        // Tile 9 at (1,1) lets the player through but blocks monsters, while tile 5 at (2,1)
        // blocks the player.
        assertTrue(map.isSolid(2, 1) && map.isSolidForMonster(1, 1));
        assertEquals(5, map.getTile(0, 0));
        // Lookups outside the map give -1. Row tileMapH is already outside, because rows run from
        // 0 to tileMapH - 1.
        assertEquals(-1, map.getTile(-1, 0));
        assertEquals(-1, map.getTile(0, TileMap.tileMapH));
        // clean(5) is expected to zero only the tiles equal to 5, so the 9 at (1,1) stays.
        map.clean(5);
        assertEquals(0, map.getTile(2, 1));
        assertEquals(9, map.getTile(1, 1));
    }
}
