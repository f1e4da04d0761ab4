package com.artifex.mupdfdemo;

public class MuPDFCore {
}
