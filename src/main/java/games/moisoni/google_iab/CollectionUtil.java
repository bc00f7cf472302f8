/*
 * Copies a collection into a new list wrapped as unmodifiable, and fails on any null element.
 */
package games.moisoni.google_iab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class CollectionUtil {

    public static List copyToUnmodifiableList(Collection collection) {
        ArrayList list = new ArrayList(collection.size());

        Object element;
        // add runs in the loop update after requireNonNull, so a null throws NullPointerException
        // before it is stored.
        for(Iterator iterator = collection.iterator(); iterator.hasNext(); list.add(element)) {
            element = iterator.next();
            Objects.requireNonNull(element);
        }

        return Collections.unmodifiableList(list);
    }
}
