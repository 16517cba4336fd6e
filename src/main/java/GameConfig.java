/**
 * Holds the game's constant tables as public static arrays that other classes read through the
 * class name, with no instance state. imagePaths is indexed by Midlet.loadImage, so each position
 * is an image id. The other tables come in groups of equal length: eight slots for the direction
 * tables, four for weaponDamage, cooldowns and each ammoTable row, three for the health, interval,
 * delay and count tables, and five rows for the sheet tables.
 */
public class GameConfig
    implements Constants
{

    /**
     * Each position is the image id passed to Midlet.loadImage, so inserting or reordering entries
     * shifts every id used elsewhere: 1 and 2 in the menu, 36 and 38 in the mini map, and the
     * values stored in sheetImages.
     */
    public static final String imagePaths[] = {
        "/monternet.png", " ", "/menu_bg.png", "/player.png", "/tilesmap.png", "/player_face.png", "/items.png", "/bullet_rifle.png", "/bullet_rocket.png", "/bullet_flamer.png", 
        "/fx_fire.png", "/fx_spark.png", "/brush_1_1.png", "/brush_3_1.png", "/brush_3_2.png", "/brush_3_3.png", "/brush_3_4.png", "/brush_4_1.png", "/brush_4_2.png", "/brush_5_1.png", 
        "/gestapo.png", "/mainCPU.png", "/brush_1_2.png", "/brush_1_3.png", "/hud_bottom_bg.png", "/hud_top_bg.png", "/weapon_1.png", "/weapon_2.png", "/weapon_3.png", "/weapon_4.png", 
        "/brush_5_1b.png", "/weapon_1_2.png", "/weapon_2_2.png", "/weapon_3_2.png", "/weapon_4_2.png", "/hud_selected.png", "/paper_bg.png", "/player_dead.png", "/landmapIcons.png", "/gestapoDied.png", 
        "/xplosion.png", "/laver.png", "/176-208.png", "/zgame.png"
    };
    /**
     * Eight (x, y) byte pairs, indexed 0 to 7, the same slot count as dirTargets,
     * directionTransforms, each strafeDirections row and each poseOffsets group.
     */
    public static final byte dirOffsets[][] = {
        {
            0, -5
        }, {
            5, -3
        }, {
            7, 0
        }, {
            5, 3
        }, {
            0, 5
        }, {
            -5, 3
        }, {
            -7, 0
        }, {
            -5, -3
        }
    };
    public static final byte dirTargets[][] = {
        {
            10, -6
        }, {
            17, 2
        }, {
            21, 8
        }, {
            14, 14
        }, {
            4, 21
        }, {
            2, 14
        }, {
            -4, 8
        }, {
            1, 1
        }
    };
    /**
     * Three groups of eight (x, y) pairs; in the second and third groups every odd slot is (0, 0).
     */
    public static final byte poseOffsets[][][] = {
        {
            {
                1, -30
            }, {
                8, -26
            }, {
                10, -16
            }, {
                6, -10
            }, {
                -6, -6
            }, {
                -8, -10
            }, {
                -13, -16
            }, {
                -10, -26
            }
        }, {
            {
                -5, -9
            }, {
                0, 0
            }, {
                1, -6
            }, {
                0, 0
            }, {
                -8, 2
            }, {
                0, 0
            }, {
                -7, -6
            }, {
                0, 0
            }
        }, {
            {
                10, -1
            }, {
                0, 0
            }, {
                5, 6
            }, {
                0, 0
            }, {
                9, 5
            }, {
                0, 0
            }, {
                8, 6
            }, {
                0, 0
            }
        }
    };
    /**
     * Two rows of four values each, the same count as weaponDamage and cooldowns.
     */
    public static final byte ammoTable[][] = {
        {
            30, 30, 6, 99
        }, {
            15, 30, 3, 33
        }
    };
    public static final byte weaponDamage[] = {
        8, 13, 50, 5
    };
    public static final long cooldowns[] = {
        500L, 150L, 1500L, 90L
    };
    /**
     * Four (x, y) pairs that are the corners of a 38 by 17 step: (0,0), (38,0), (0,17) and
     * (38,17).
     */
    public static final byte cellOffsets[][] = {
        {
            0, 0
        }, {
            38, 0
        }, {
            0, 17
        }, {
            38, 17
        }
    };
    public static final int directionTransforms[] = {
        0, 0, 5, 3, 3, 3, 6, 2
    };
    /**
     * Every value in both rows lies in 0 to 7, so each can index the eight-slot direction tables.
     */
    public static final byte strafeDirections[][] = {
        {
            6, 7, 0, 5, 6, 7, 4, 5
        }, {
            2, 3, 4, 1, 2, 3, 0, 1
        }
    };
    /**
     * Every value is a position in imagePaths, and each of those positions holds a brush_* image.
     * The five rows here line up by count with the five rows of sheetCodes and the five entries of
     * sheetModes, although row lengths differ between the two arrays.
     */
    public static final byte sheetImages[][] = {
        {
            12, 22, 23
        }, {
            13, 14, 15, 16
        }, {
            17
        }, {
            18
        }, {
            19, 30
        }
    };
    public static final byte sheetCodes[][] = {
        {
            125
        }, {
            122, 123, 121
        }, {
            127
        }, {
            126
        }, {
            124
        }
    };
    public static final byte sheetModes[] = {
        -3, -5, -4, -4, -6
    };
    /**
     * One of seven three-entry tables (the health tables, spawnIntervals, guardRespawnDelays,
     * bulletCounts and fireDelays). A value added here needs a matching slot in each of them.
     */
    public static final int guardHealth[] = {
        30, 50, 70
    };
    public static final int turretHealth[] = {
        70, 90, 110
    };
    public static final int cpuHealth[] = {
        300, 350, 400
    };
    public static final long spawnIntervals[] = {
        20000L, 25000L, 30000L
    };
    public static final long guardRespawnDelays[] = {
        15000L, 10000L, 5000L
    };
    /**
     * Eight resource paths; their positions are the ids for sounds, just as imagePaths positions
     * are the ids for images.
     */
    public static final String soundPaths[] = {
        "/pistol.wav", "/rifle.wav", "/rocket.wav", "/flamer.wav", "/explosion.wav", "/pickup.wav", "/menu_select.wav", "/hurt.wav"
    };
    public static final byte bulletCounts[] = {
        1, 2, 4
    };
    public static final long fireDelays[] = {
        5000L, 4200L, 3400L
    };

    public GameConfig()
    {
    }

}
