/*
 * Serializes a list multimap by writing the default fields, then the transient list factory, then
 * the backing map. readObject reads them back in that order and installs the map through setMap.
 */
package com.yandex.mobile.ads.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class SerializableListMultimap<K, V> extends AbstractListMultimap<K, V> {
  private static final long serialVersionUID = 0;

  /**
   * Transient, so default serialization skips it.
   */
  transient ListFactory<? extends List<V>> listFactory;

  SerializableListMultimap(Map<K, Collection<V>> map,
                           ListFactory<? extends List<V>> listFactory) {
    super(map);
    this.listFactory = FactoryUtil.validate(listFactory);
  }

  private void readObject(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    // The read order must mirror writeObject: factory first, then map.
    listFactory = (ListFactory<? extends List<V>>) stream.readObject();
    Map<K, Collection<V>> map = (Map<K, Collection<V>>) stream.readObject();
    setMap(map);
  }

  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.defaultWriteObject();
    stream.writeObject(listFactory);
    stream.writeObject(backingMap());
  }
}
