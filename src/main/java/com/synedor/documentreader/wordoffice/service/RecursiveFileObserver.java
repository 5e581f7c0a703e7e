/*
 * Builds one FileObserver per non-hidden directory under a root and funnels all their events, with
 * absolute paths, to a single listener. startWatching walks the tree depth-first, collects a
 * watcher for each directory, then starts them all. Each inner watcher joins its directory to the
 * event's name, adds watchers for directories created or moved in, and forwards to the outer
 * onEvent, which masks the event and calls the listener. The shared observers list is guarded by
 * its own lock, and an empty list means the tree is not being watched.
 */
package com.synedor.documentreader.wordoffice.service;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Watches a directory and every directory below it (FileObserver watches one level only), and
 * reports each event with the absolute path it concerns. Directories created while watching are
 * watched as well. Hidden directories (names starting with ".") are skipped.
 */
public class RecursiveFileObserver extends FileObserver {

    /** Told of every event under the watched tree. */
    public interface IOnEvent {
        void onEvent(String absoluteFilePath, int type);
    }

    private final String rootPath;
    private final int mask;
    private final IOnEvent listener;
    private final List<SingleFileObserver> observers = new ArrayList<>();

    public RecursiveFileObserver(String path, IOnEvent listener) {
        this(path, ALL_EVENTS, listener);
    }

    public RecursiveFileObserver(String path, int mask, IOnEvent listener) {
        super(path, mask);
        this.rootPath = path;
        this.mask = mask;
        this.listener = listener;
    }

    @Override
    public void startWatching() {
        synchronized (observers) {
            // A second start while already watching does nothing, so directories never get
            // duplicate watchers.
            if (!observers.isEmpty()) return;
            Stack<String> stack = new Stack<>();
            stack.push(rootPath);
            while (!stack.isEmpty()) {
                String parent = stack.pop();
                observers.add(new SingleFileObserver(parent));
                // listFiles gives null for an unreadable or vanished directory; that directory is
                // still watched but not descended into.
                File[] children = new File(parent).listFiles();
                if (children == null) continue;
                for (File child : children) {
                    if (child.isDirectory() && !child.getName().startsWith(".")) {
                        stack.push(child.getAbsolutePath());
                    }
                }
            }
            // Watchers start only after the whole tree is collected, all under the lock.
            for (SingleFileObserver observer : observers) {
                observer.startWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (observers) {
            for (SingleFileObserver observer : observers) {
                observer.stopWatching();
            }
            // Clearing lets a later startWatching rebuild the tree from what is on disk then.
            observers.clear();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // Keeps only the event-type bits, so a flagged event still compares equal to constants
        // such as CREATE.
        int type = event & ALL_EVENTS;
        if (listener != null) {
            listener.onEvent(path, type);
        }
    }

    /** Starts watching a directory created under the tree, so its files are reported too. */
    private void watchNewDirectory(String path) {
        synchronized (observers) {
            // After stopWatching the list is empty, so a late create event adds no watcher.
            if (observers.isEmpty()) return;
            Stack<String> stack = new Stack<>();
            stack.push(path);
            while (!stack.isEmpty()) {
                String parent = stack.pop();
                SingleFileObserver observer = new SingleFileObserver(parent);
                observers.add(observer);
                // Each new directory's watcher starts before its children are listed, so files
                // created meanwhile are reported too.
                observer.startWatching();
                File[] children = new File(parent).listFiles();
                if (children == null) continue;
                for (File child : children) {
                    if (child.isDirectory() && !child.getName().startsWith(".")) {
                        stack.push(child.getAbsolutePath());
                    }
                }
            }
        }
    }

    /** The watcher of one directory, passing events on with their absolute path. */
    private final class SingleFileObserver extends FileObserver {
        private final String directory;

        SingleFileObserver(String directory) {
            super(directory, mask);
            this.directory = directory;
        }

        @Override
        public void onEvent(int event, String name) {
            // Events with no name are dropped here.
            if (name == null) return;
            String absolute = directory + File.separator + name;
            int type = event & ALL_EVENTS;
            // Hidden new directories are reported but not watched, as in startWatching.
            if ((type == CREATE || type == MOVED_TO) && new File(absolute).isDirectory() && !name.startsWith(".")) {
                watchNewDirectory(absolute);
            }
            // Passes the raw event on; the outer onEvent does the masking.
            RecursiveFileObserver.this.onEvent(event, absolute);
        }
    }
}
