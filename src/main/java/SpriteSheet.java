/*
 * Groups the images of one kind of animated map object and finds where it sits in the level's tile
 * array. The constructor loads one AnimatedSprite with 16x16 cells per image id and works out the
 * object's footprint in tiles from the image size. initTracks scans the map for anchor tiles whose
 * code matches. It stamps each covered tile with value, part number and track index, then builds
 * one AnimationTrack per placement, set up by mode. updateTracks then moves every track according
 * to mode. tracks stays null until initTracks has run.
 */
import javax.microedition.lcdui.Image;

class SpriteSheet implements Constants {
    public AnimatedSprite[] frames;
    public byte frameCount;
    public byte[] codes;
    public byte tileWidth;
    public byte tileHeight;
    public byte value;
    public AnimationTrack[] tracks;
    public byte mode;
    private final TileMap level;

    public SpriteSheet(TileMap level, byte[] imageIds, byte[] codes, byte value, byte mode) {
        this.level = level;
        this.codes = codes;
        this.value = value;
        this.mode = mode;
        this.frameCount = (byte)imageIds.length;
        this.frames = new AnimatedSprite[this.frameCount];

        for(int i = 0; i < this.frameCount; ++i) {
            try {
                Image img = Midlet.instance.loadImage(imageIds[i]);
                // The footprint comes from the last image that loaded, at 16 pixels per tile: a
                // 48x32 image gives 3x2 tiles. A failed load leaves that frame null.
                this.tileWidth = (byte)(img.getWidth() >> 4);
                this.tileHeight = (byte)(img.getHeight() >> 4);
                this.frames[i] = new AnimatedSprite(img, 16, 16);
            } catch (Exception e) {
            }
        }

    }

    public void initTracks() {
        // Fixed buffers allow at most 3 switch placements and 10 trap placements.
        byte[] kinds = new byte[3];
        byte kindCount = 0;
        int[] xs = new int[10];
        int[] ys = new int[10];
        byte trapCount = 0;
        // Starting at -1 makes the first match track 0, so track + 1 is the number of placements
        // after the scan.
        byte track = -1;

        int y;
        for(y = 0; y < this.level.mapHeight; ++y) {
            for(int x = 0; x < this.level.mapWidth; ++x) {
                // An anchor is a tile whose code field matches one of codes and whose low byte is
                // still 0.
                if (this.matchesCode(x, y) && (TileMap.getTiles(this.level)[x + y * this.level.mapWidth] & 0xFF) == 0) {
                    ++track;
                    if (this.mode == ANIM_SWITCH) {
                        kinds[kindCount] = this.codeAt(x, y);
                        ++kindCount;
                    } else if (this.mode == ANIM_TRAP) {
                        xs[trapCount] = x;
                        ys[trapCount] = y;
                        ++trapCount;
                    }

                    int part = 0;

                    // The footprint extends right and down from the anchor, with part numbers
                    // counting from 1 in row order. For a tile with value 5, part 3 and track 2,
                    // the word becomes 5 + 768 + 2097152 = 2097925.
                    for(int dy = 0; dy < this.tileHeight; ++dy) {
                        int row = dy + y;

                        for(int dx = 0; dx < this.tileWidth; ++dx) {
                            int index = dx + x + row * this.level.mapWidth;
                            // low byte: value, from bit 8: part number, from bit 20: track index
                            TileMap.getTiles(this.level)[index] = 0;
                            TileMap.getTiles(this.level)[index] += this.value;
                            TileMap.getTiles(this.level)[index] += ++part << 8;
                            TileMap.getTiles(this.level)[index] += track << 20;
                        }
                    }
                }
            }
        }

        this.tracks = new AnimationTrack[track + 1];

        for(y = 0; y < track + 1; ++y) {
            boolean active = true;
            long[] durations = new long[this.frameCount];
            // Random mode rolls one chance per track and gives each frame its own duration under
            // 2000 ms. A roll at or below ANIM_IDLE_CHANCE leaves the track inactive, so advance
            // never moves it.
            if (this.mode == ANIM_RANDOM) {
                int chance = Math.abs(this.level.random.nextInt()) % 100;

                for(int i = 0; i < this.frameCount; ++i) {
                    if (chance <= ANIM_IDLE_CHANCE) {
                        active = false;
                    }

                    durations[i] = Math.abs(this.level.random.nextLong()) % 2000L;
                }
            } else if (this.mode == ANIM_SYNCED || this.mode == ANIM_SYNCED_STEP) {
                // Synced modes give every frame of a track the same duration, but each track rolls
                // its own. Other modes leave all durations at zero.
                long duration = Math.abs(this.level.random.nextLong()) % 2000L;

                for(int i = 0; i < this.frameCount; ++i) {
                    durations[i] = duration;
                }
            }

            // Only ANIM_SYNCED_STEP builds non-looping tracks. For those, advance moves on each
            // call while the track is active, without waiting.
            this.tracks[y] = new AnimationTrack(this, durations, this.mode != ANIM_SYNCED_STEP, active);
            AnimationTrack t = this.tracks[y];
            if (this.mode == ANIM_SWITCH) {
                // Switch tracks start on frame 0 instead of the random frame, and kind is the
                // position of the anchor's code in codes.
                t.frameIndex = 0;
                t.finished = false;
                t.started = true;
                t.kind = kinds[y];
            } else if (this.mode == ANIM_TRAP) {
                t.frameIndex = 0;
                t.finished = false;
                t.tileX = xs[y];
                t.tileY = ys[y];
                // The trap box is an 8-tile square centred on the anchor tile. An anchor at (10,
                // 7) gives left 6, right 14, top 3 and bottom 11.
                t.left = xs[y] - 4;
                t.right = t.left + 8;
                t.top = ys[y] - 4;
                t.bottom = t.top + 8;
                t.health = GameConfig.turretHealth[GameCanvas.instance.difficulty];
                t.enabled = false;
            }
        }

    }

    private boolean matchesCode(int x, int y) {
        // The code is bits 8 to 19 of the tile word, cut down to a byte before it is compared.
        byte code = (byte)((TileMap.getTiles(this.level)[x + y * this.level.mapWidth] & 0xfff00) >> 8);

        for(int i = 0; i < this.codes.length; ++i) {
            if (this.codes[i] == code) {
                return true;
            }
        }

        return false;
    }

    public byte codeAt(int x, int y) {
        byte code = (byte)((TileMap.getTiles(this.level)[x + y * this.level.mapWidth] & 0xfff00) >> 8);

        for(byte k = 0; k < this.codes.length; ++k) {
            if (this.codes[k] == code) {
                return k;
            }
        }

        // An unmatched tile returns 0, the same as a match on the first code.
        return 0;
    }

    public void updateTracks() {
        for(int i = 0; i < this.tracks.length; ++i) {
            if (this.mode == ANIM_SWITCH) {
                AnimationTrack t;
                if ((t = this.tracks[i]).finished) {
                    // A finished switch steps one frame toward its last frame once 1500 ms have
                    // passed since the canvas overlayStart. An unfinished one steps back toward
                    // frame 0 while the canvas mode is non-zero.
                    if (System.currentTimeMillis() - GameCanvas.instance.overlayStart > 1500L) {
                        t.skipToEnd();
                    }
                } else if (GameCanvas.instance.mode != 0) {
                    t.stepBack();
                }
            } else if (this.mode == ANIM_TRAP) {
                AnimationTrack t;
                // The trap frame depends only on health: the last frame once health reaches 0,
                // frame 0 otherwise.
                if ((t = this.tracks[i]).health == 0) {
                    t.frameIndex = AnimationTrack.getFrameCount(t) - 1;
                } else {
                    t.frameIndex = 0;
                }
            } else if (this.mode != ANIM_STILL) {
                this.tracks[i].advance();
            }
        }

    }

    /**
     * Lets AnimationTrack reach the level's random source without a public field.
     */
    static TileMap levelOf(SpriteSheet sheet) {
        return sheet.level;
    }
}
