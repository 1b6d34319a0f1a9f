package com.cmcm.osvideo;

import android.support.v4.app.Fragment;

import java.util.ArrayDeque;

/**
 * Used as a stack: push appends at the tail and popLast takes from the tail.
 */
final class FragmentStack {
    ArrayDeque<Fragment> stack;

    FragmentStack() {
        this.stack = new ArrayDeque<>();
    }

    Fragment popLast() {
        // Returns null when the stack is empty.
        return stack.pollLast();
    }

    // Null fragments are ignored.
    void push(Fragment fragment) {
        if (fragment != null) {
            stack.add(fragment);
        }
    }

    // Returns the oldest fragment and empties the stack.
    Fragment popFirstAndClear() {
        // Returns null when the stack is empty; the clear still runs.
        Fragment fragment = stack.pollFirst();
        stack.clear();
        return fragment;
    }
}
