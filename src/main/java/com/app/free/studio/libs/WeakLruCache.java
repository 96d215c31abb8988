/*
 * Two-level cache. An access-ordered LinkedHashMap keeps the most recently used entries strongly,
 * up to the given size. A map of weak references keeps every value put until the collector clears
 * it, so get falls back to it after LRU eviction. Each put and get first drops weak entries whose
 * values were cleared.
 */
package com.app.free.studio.libs;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WeakLruCache<K, V> {
	private final HashMap<K, V> lruMap;
	private final HashMap<K, WeakEntry<K, V>> weakMap = new HashMap<K, WeakEntry<K, V>>();
	private ReferenceQueue<V> queue = new ReferenceQueue<V>();

	public WeakLruCache(final int size) {
		lruMap = new LinkedHashMap<K, V>(size, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return this.size() > size;
			}
		};
	}

	/**
	 * Cleared references arrive on the queue carrying their key, and that key is removed from
	 * weakMap.
	 */
	private void cleanQueue() {
		WeakEntry<K, V> weakEntry = (WeakEntry<K, V>) queue.poll();
		while (weakEntry != null) {
			weakMap.remove(weakEntry.key);
			weakEntry = (WeakEntry<K, V>) queue.poll();
		}
	}

	public synchronized V put(K key, V value) {
		cleanQueue();
		lruMap.put(key, value);
		WeakEntry<K, V> oldEntry = weakMap
				.put(key, new WeakEntry<K, V>(key, value, queue));
		return oldEntry == null ? null : oldEntry.get();
	}

	public synchronized V get(K key) {
		cleanQueue();
		Object value = lruMap.get(key);
		if (value == null) {
			WeakEntry<K, V> weakEntry = weakMap.get(key);
			value = (weakEntry == null ? null : weakEntry.get());
		}
		return (V) value;
	}

	public synchronized void clear() {
		lruMap.clear();
		weakMap.clear();
		// A fresh queue is used so references from before the clear are not polled against the
		// emptied maps.
		queue = new ReferenceQueue<V>();
	}

	static final class WeakEntry<K, V> extends WeakReference<V> {
		K key;

		public WeakEntry(K key, V value, ReferenceQueue queue) {
			super(value, queue);
			this.key = key;
		}
	}
}
