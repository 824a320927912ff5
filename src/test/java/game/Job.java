package game;

/**
 * A job of ../shared/JOBS.md, tested the same way in each version it is built on.
 */
public abstract class Job {

    protected final Handset handset;

    protected Job(Handset handset) {
        this.handset = handset;
    }
}
