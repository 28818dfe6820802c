package com.elnoren.reader.pdz.note;

/** The note screens' helper; the book view model makes one and hands it on (getNoteHelper). */
public class NoteHelper {
}
