/*
 * Blocking FIFO queue of command strings for a single worker loop: addCmd appends and wakes
 * waiters, getCmd blocks until it can remove the oldest command.
 */
package irsa.oasis.util;

import java.util.LinkedList;

/**
 * The command queue between the event thread and a worker thread: addCmd queues a command,
 * getCmd waits for the oldest one.
 */
public class CmdList {

    private final LinkedList<String> cmds = new LinkedList<String>();

    public synchronized void addCmd(String cmd) {
        cmds.addLast(cmd);
        notifyAll();
    }

    public synchronized String getCmd() {
        // The loop re-checks after every wake, because notifyAll wakes all waiters and another one
        // may already have taken the command; interrupts are ignored, so getCmd returns only with
        // a command.
        while (cmds.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return cmds.removeFirst();
    }
}
