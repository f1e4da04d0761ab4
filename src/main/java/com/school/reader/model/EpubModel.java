package com.school.reader.model;

/**
 * Basic structure of whole epub files.
 */
public class EpubModel {

}
