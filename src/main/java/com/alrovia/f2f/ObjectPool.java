package com.alrovia.f2f;

import java.util.ArrayList;

/**
 * 对象池: 预先add进去的对象可反复借出(get)和归还(release), 不再新建。
 * 借出的对象由getObjects列出(返回副本, 遍历时可以归还)。
 */
public class ObjectPool<T> {
	private final ArrayList<T> free;
	private final ArrayList<T> used;

	public ObjectPool(int capacity) {
		free = new ArrayList<T>(capacity);
		used = new ArrayList<T>(capacity);
	}

	/** 放入一个空闲对象 */
	public synchronized void add(T object) {
		free.add(object);
	}

	/** 借出一个空闲对象; 都已借出时抛出NoUnlockedObjectException */
	public synchronized T get() throws NoUnlockedObjectException {
		if (free.isEmpty()) {
			throw new NoUnlockedObjectException();
		}
		T object = free.remove(free.size() - 1);
		used.add(object);
		return object;
	}

	/** 归还借出的对象; 不是从本池借出的对象抛出UnknownObjectException */
	public synchronized void release(T object) throws UnknownObjectException {
		if (!used.remove(object)) {
			throw new UnknownObjectException();
		}
		free.add(object);
	}

	/** 正借出的对象 */
	public synchronized ArrayList<T> getObjects() {
		return new ArrayList<T>(used);
	}
}
