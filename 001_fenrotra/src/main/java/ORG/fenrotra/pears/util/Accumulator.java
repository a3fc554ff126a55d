/*
 * Counts how often each distinct int is seen, keeping the values and their counts in parallel
 * arrays in first-seen order. accumulate finds a value by linear search and appends values not
 * seen before, and toString lists each slot.
 */
package ORG.fenrotra.pears.util;

// this class counts the number of times each int value appears in a collection
public class Accumulator
{
    int values[];
    int counts[];
    int used;
    
    Accumulator()
    {
        values = new int[10];
        counts = new int[10];
        used = 0;
    }
    
    void accumulate(int value)
    {
        int i;
        for (i=0; i<used; i++)
        {
            if (values[i] == value)
            {
                counts[i]++;
                return;
            }
        }
        // it's a new value
        if (used>=values.length)
        {
            // The arrays start at 10 slots and grow by half when full, 10 to 15 to 22, copying
            // only the used slots.
            int t[] = new int[(int)(values.length*1.5)];
            System.arraycopy(values,0,t,0,used);
            values = t;
            t = new int[(int)(values.length*1.5)];
            System.arraycopy(counts,0,t,0,used);
            counts = t;
        }
        values[used] = value;
        // The new slot's count is still 0, so incrementing it records the first occurrence.
        counts[used++]++;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer("Accumulator\n");
        for (int i=0; i<used; i++)
            sb.append('[')
            .append(i)
            .append("] value=")
            .append(values[i])
            .append("; count=")
            .append(counts[i])
            .append('\n');
        return sb.toString();
    }
}
