/**
 * Tracks which frame one animated map object shows, timing each frame against the system clock.
 * The constructor picks a random start frame using the random source of the owning sheet's level.
 * It also fills a chain of per-frame start stamps. advance cycles through the frames while the
 * track is active, and stepTo, skipToEnd and stepBack move one frame at a time toward an end, at
 * most once per FRAME_STEP_DELAY. The public bounds, tile position, health, kind and enabled
 * fields are not used here; SpriteSheet fills them in for particular modes. An empty durations
 * array makes the start-frame modulo divide by zero.
 */
class AnimationTrack {
    public int frameIndex;
    private int frameCount;
    private long[] durations;
    private long[] startTimes;
    private boolean looping;
    private boolean active;
    public byte kind;
    public boolean finished;
    public boolean started;
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int tileX;
    public int tileY;
    public int health;
    public boolean enabled;
    public long elapsed;
    public long lastTime;
    public SparkBurst burst;
    private final SpriteSheet sheet;

    public AnimationTrack(SpriteSheet sheet, long[] durations, boolean looping, boolean active) {
        this.sheet = sheet;
        this.finished = false;
        this.started = true;
        this.elapsed = 0L;
        this.looping = looping;
        this.active = active;
        this.durations = durations;
        this.frameCount = this.durations.length;
        this.frameIndex = Math.abs(SpriteSheet.levelOf(this.sheet).random.nextInt()) % this.frameCount;
        this.startTimes = new long[this.frameCount];

        for(int i = 0; i < this.frameCount; ++i) {
            if (i == 0) {
                this.startTimes[i] = System.currentTimeMillis();
            } else {
                this.startTimes[i] = this.startTimes[i - 1] + this.durations[i];
            }
        }

    }

    public void advance() {
        long now;
        if (this.active && ((now = System.currentTimeMillis()) - this.startTimes[this.frameIndex] > this.durations[this.frameIndex] || !this.looping)) {
            this.startTimes[this.frameIndex] = now;
            this.frameIndex = (this.frameIndex + 1) % this.frameCount;
        }

    }

    public void skipToEnd() {
        this.stepTo(this.frameCount - 1);
    }

    public void stepTo(int target) {
        long now;
        if (this.frameIndex < target && (now = System.currentTimeMillis()) - this.startTimes[this.frameIndex] > Constants.FRAME_STEP_DELAY) {
            this.startTimes[this.frameIndex] = now;
            ++this.frameIndex;
        }

    }

    public void stepBack() {
        long now;
        if (this.frameIndex > 0 && (now = System.currentTimeMillis()) - this.startTimes[this.frameIndex] > Constants.FRAME_STEP_DELAY) {
            this.startTimes[this.frameIndex] = now;
            --this.frameIndex;
        }

    }

    static int getFrameCount(AnimationTrack track) {
        return track.frameCount;
    }
}
