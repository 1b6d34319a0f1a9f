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

    static Fragment popLast(FragmentStack fragmentStack) {
        // Returns null when the stack is empty.
        return fragmentStack.stack.pollLast();
    }

    // Null fragments are ignored.
    static void push(FragmentStack fragmentStack, Fragment fragment) {
        if (fragment != null) {
            fragmentStack.stack.add(fragment);
        }
    }

    // Returns the oldest fragment and empties the stack.
    static Fragment popFirstAndClear(FragmentStack fragmentStack) {
        // Returns null when the stack is empty; the clear still runs.
        Fragment fragment = fragmentStack.stack.pollFirst();
        fragmentStack.stack.clear();
        return fragment;
    }
}
