/*
 * Growable double-ended queue over an array whose length stays a power of two, so indices wrap
 * with a mask. head is the first element and tail is one past the last. A null slot marks empty,
 * so null must not be stored.
 */
package com.app.free.studio.libs;

public final class RingBuffer<E> {
	private E[] elements;
	private int head = 0;
	private int tail = 0;
	private int size = 0;

	@SuppressWarnings("unchecked")
	public RingBuffer() {
		elements = (E[]) new Object[16];
	}

	public int getSize() {
		return size;
	}

	public void clear() {
		E[] element = elements;
		int head = this.head;
		int tail = this.tail;

		if (head != tail) {
			int mask = element.length - 1;
			do {
				element[head] = null;
				head = (head + 1) & mask;
			} while (head != tail);
			this.head = 0;
			this.tail = 0;
		}
		this.size = 0;
	}

	public void addFirst(E e) {
		E[] element = elements;
		// From head 0 in a 16-slot array, (0 - 1) & 15 gives 15.
		int head = (this.head - 1) & (element.length - 1);
		this.head = head;
		element[head] = e;
		// Head meeting tail means the array is full, so it is doubled. The copy takes head to end
		// and then 0 to head, which leaves elements starting at 0 with tail at the old length.
		if (head == this.tail) {
			// double the maximum size
			E[] oldElements = this.elements;
			int oldHead = this.head;
			int oldLength = oldElements.length;
			int rightLength = oldLength - oldHead;
			Object[] newElements = new Object[oldLength << 1];
			System.arraycopy(oldElements, oldHead, newElements, 0, rightLength);
			System.arraycopy(oldElements, 0, newElements, rightLength, oldHead);
			this.elements = (E[]) newElements;
			this.head = 0;
			this.tail = oldLength;
		}
		size++;
	}

	/**
	 * Returns null when empty, because the head slot is null then.
	 */
	public E pollFirst() {
		E result = null;
		E[] elements = this.elements;
		int elementHead = this.head;
		E element = elements[elementHead];
		if (element != null) {
			elements[elementHead] = null;
			this.head = (elementHead + 1) & (elements.length - 1);
			size = size - 1;
			result = element;
		}
		return result;
	}

	public E pollLast() {
		E result = null;
		E[] element = this.elements;
		// Steps back from tail with the same mask, so tail 0 in 16 slots reads slot 15.
		int i = (this.tail - 1);
		int tail = i & (element.length - 1);
		E last = element[tail];
		if (last != null) {
			element[tail] = null;
			this.tail = tail;
			size = size - 1;
			result = last;
		}
		return result;
	}
}
