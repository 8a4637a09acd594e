/*
 * Holds a position, a start and a length, computes the end as start plus length once in the
 * constructor, and links to a next node.
 */
package game.client.arpg;

final class AClosure
{
    int x;
    int y;
    int start;
    int end;
    int length;
    AClosure next = null;
    public AClosure(final int x, final int y, final int start, final int length) {
        this.x = x;
        this.y = y;
        this.start = start;
        this.length = length;
        this.end = this.start + this.length;
    }
}
