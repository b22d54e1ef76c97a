/**
 * Runs scripted actions through 25 slots. push fills a flat task table, scheduleChildren copies
 * each task whose parent matches a link into a free slot, and process advances the slots on each
 * call. Each slot pairs a task index (row 0) with a timer or state (row 1): -3 empty, -2 queued
 * this pass, -1 ready to run, 0 finished, and a positive value is a countdown. When a slot
 * finishes, the children of its task's nextLink are queued, so chains run link by link. All fields
 * are static and shared, and cursor marks the running slot that setTimer and next act on.
 */
public class EventQueue {

    private static final int SLOT_EMPTY = -3;
    private static final int SLOT_PENDING = -2;
    private static final int SLOT_READY = -1;
    private static final int SLOT_START = 0;

    private static final int SLOT_COUNT = 25;

    private static GameScreen owner;
    private static int[][] slotTasks;
    /**
     * Index found by the last slot search in scheduleChildren; next sets it to SLOT_COUNT first
     * and reads it afterwards to learn whether a child got a slot.
     */
    private static int freeSlot;
    private static short nextLink;
    private static int cursor;
    private static int count;
    private static Action[] tasks;

    /**
     * Writes the shared static state, so building a second queue wipes the first and retargets
     * owner; it must run before any static call because it allocates the arrays.
     */
    public EventQueue(GameScreen game) {
        owner = game;
        tasks = new Action[128];
        count = 0;
        slotTasks = new int[2][SLOT_COUNT];
        init();
    }



    public static void init() {
        clearSlots();
        clearTasks();
    }



    public static void clearTasks() {
        for (int i = 0; i < 128; i++) {
            tasks[i] = null;
        }
        count = 0;
    }



    public static void push(Action task) {
        // count is not checked, so a 129th push throws ArrayIndexOutOfBoundsException.
        tasks[count++] = task;
    }



    public static void clearSlots() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            slotTasks[0][i] = SLOT_EMPTY;
            slotTasks[1][i] = SLOT_EMPTY;
        }
    }



    /**
     * Promoting pending slots first keeps tasks queued during this pass at -2, so they are skipped
     * until the next call and a chain advances at most one link per call.
     */
    public static void process() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slotTasks[1][i] == SLOT_PENDING) {
                slotTasks[1][i] = SLOT_READY;
            }
        }

        for (cursor = 0; cursor < SLOT_COUNT; cursor++) {
            if (slotTasks[1][cursor] != SLOT_EMPTY
             && slotTasks[1][cursor] != SLOT_PENDING) {
                // A positive timer counts down and, on reaching 0, the slot finishes in the same
                // pass, so a timer of 3 ends on the third call.
                if (slotTasks[1][cursor] > 0) {
                    slotTasks[1][cursor]--;
                } else if (slotTasks[1][cursor] == SLOT_READY) {
                    // The action runs only while its unit (flags >>> 3 indexes UnitTable.units)
                    // has status 4; otherwise the slot stays -1 and is retried on the next call.
                    if (UnitTable.units[tasks[slotTasks[0][cursor]].flags >>> 3].status == 4) {
                        owner.executeAction(tasks[slotTasks[0][cursor]],
                            owner.resolveTarget(tasks[slotTasks[0][cursor]], SLOT_READY, SLOT_READY), SLOT_READY);

                        // executeAction may call setTimer on this slot through cursor, so only an
                        // unchanged -1 becomes 0; a code -7 action keeps -1 and runs again next
                        // call.
                        if (tasks[slotTasks[0][cursor]].code != -7
                         && slotTasks[1][cursor] == SLOT_READY) {
                            slotTasks[1][cursor] = 0;
                        }
                    }
                }

                // The slot is freed before its successors are queued, so they can reuse it.
                if (slotTasks[1][cursor] == 0) {
                    nextLink = tasks[slotTasks[0][cursor]].nextLink;
                    clearSlot(cursor);

                    if (nextLink > SLOT_READY) {
                        scheduleChildren(nextLink);
                    }
                }
            }
        }
    }



    /**
     * Queues the root tasks (parent 0), then at once runs any queued task with code -4, -28, -22
     * or -23 whose unit has status 4, freeing its slot and queuing its successors; a successor
     * placed at a later index is examined in this same loop. Returns true when any slot holds a
     * code -9 task.
     */
    public static boolean hasPending() {
        boolean pending = false;

        scheduleChildren(0);

        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slotTasks[0][i] >= 0) {
                if (tasks[slotTasks[0][i]].code == -4
                 || tasks[slotTasks[0][i]].code == -28
                 || tasks[slotTasks[0][i]].code == -22
                 || tasks[slotTasks[0][i]].code == -23) {
                    if (UnitTable.units[tasks[slotTasks[0][i]].flags >>> 3].status == 4) {
                        owner.executeAction(tasks[slotTasks[0][i]],
                            owner.resolveTarget(tasks[slotTasks[0][i]], SLOT_READY, SLOT_READY), SLOT_READY);

                        nextLink = tasks[slotTasks[0][i]].nextLink;
                        clearSlot(i);

                        if (nextLink > SLOT_READY) {
                            scheduleChildren(nextLink);
                        }
                    }
                } else if (tasks[slotTasks[0][i]].code == -9) {
                    pending = true;
                }
            }
        }

        return pending;
    }



    /**
     * Queues the tasks whose parent link is -2.
     */
    public static void cancelAll() {
        scheduleChildren(SLOT_PENDING);
    }



    /**
     * Returns false as soon as owner.tryTriggerEvent accepts the flags of any occupied slot's
     * task; an empty queue returns true.
     */
    public static boolean isIdle() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slotTasks[0][i] != SLOT_EMPTY) {
                if (owner.tryTriggerEvent(tasks[slotTasks[0][i]].flags, SLOT_START)) {
                    return false;
                }
            }
        }

        return true;
    }



    /**
     * Writes the slot at cursor, so it reaches the running slot only during process or after next
     * has moved cursor; a positive value delays completion by that many calls.
     */
    public static void setTimer(int value) {
        slotTasks[1][cursor] = value;
    }



    /**
     * A link of -1 or less means no successor and is ignored.
     */
    public static void schedule(int cx) {
        if (cx > SLOT_READY) {
            scheduleChildren(cx);
        }
    }



    /**
     * Finishes slot cx and queues its successors. If the last slot search found room, cursor moves
     * to that slot and its task is returned; otherwise null, when there is no link or every slot
     * is full.
     */
    public static Action next(int cx) {
        nextLink = tasks[slotTasks[0][cx]].nextLink;
        clearSlot(cx);

        if (nextLink > SLOT_READY) {
            freeSlot = SLOT_COUNT;
            scheduleChildren(nextLink);
            if (freeSlot < SLOT_COUNT) {
                cursor = freeSlot;
                return tasks[slotTasks[0][cursor]];
            }
        }
        return null;
    }



    public static int current() {
        return cursor;
    }



    private static void clearSlot(int cx) {
        slotTasks[0][cx] = SLOT_EMPTY;
        slotTasks[1][cx] = SLOT_EMPTY;
    }



    // queues every task whose parent is the given link while a slot is free; code -5 tasks branch instead of queuing
    private static void scheduleChildren(int parent) {
        // Tasks are scanned in push order, so siblings take free slots in that order; a task that
        // finds all 25 slots busy is dropped, not deferred.
        for (int i = 0; i < count; i++) {
            // Tasks with code -1 never queue.
            if (tasks[i].parent == parent && tasks[i].code != SLOT_READY) {
                if (tasks[i].code == -5) {
                    // A status of 4 on the branch's unit follows altLink, anything else follows
                    // nextLink; a -1 link ends the branch.
                    if (UnitTable.units[tasks[i].flags >>> 3].status == 4) {
                        if (tasks[i].altLink != SLOT_READY) {
                            scheduleChildren(tasks[i].altLink);
                        }
                    } else if (tasks[i].nextLink != SLOT_READY) {
                        scheduleChildren(tasks[i].nextLink);
                    }
                } else {
                    freeSlot = 0;

                    // Takes the lowest index whose row 1 is empty; freeSlot stays at 25 when none
                    // is free, which next relies on.
                    while (freeSlot < SLOT_COUNT && slotTasks[1][freeSlot] != SLOT_EMPTY) {
                        freeSlot++;
                    }

                    if (freeSlot < SLOT_COUNT) {
                        slotTasks[0][freeSlot] = i;
                        slotTasks[1][freeSlot] = SLOT_PENDING;
                    }
                }
            }
        }
    }

}
