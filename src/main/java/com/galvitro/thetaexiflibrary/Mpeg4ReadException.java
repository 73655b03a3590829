package com.galvitro.thetaexiflibrary;

/**
 * This class is used when an error occurs while reading mp4 files.
 */
public class Mpeg4ReadException extends Exception {
}
