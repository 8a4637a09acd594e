/*
 * A first-in, first-out object queue on a singly linked chain, appending at tail and removing at
 * head.
 */
package dp.client.util;

public final class LinkedQueue {
    Node head = null;
    Node tail = null;
    int size = 0;

    public final boolean isEmpty() {
        if (size == 0) return true;
        else return false;
    }

    public final void clear() {
        head = null;
        tail = null;
        size = 0;
    }

    public final void enqueue(Object obj) {
        Node n = null;
        n = new Node();
        n.value = obj;
        n.next = null;
        // Branching on size matters because dequeue never clears tail, so tail may point at a
        // removed node until a second element is linked here.
        if (size == 0) head = n;
        else if (size == 1) {
            tail = n;
            head.next = tail;
        } else {
            tail.next = n;
            tail = n;
        }
        size++;
    }

    public final Object dequeue() {
        if (size == 0) return null;
        Object obj = null;
        obj = head.value;
        head = head.next;
        size--;
        return obj;
    }

    static final class Node {
        Object value;
        Node next;
    }
}
