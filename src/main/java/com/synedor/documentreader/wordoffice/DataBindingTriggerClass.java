package com.synedor.documentreader.wordoffice;

import androidx.databinding.BindingBuildInfo;

/**
 * This class does nothing besides carrying the @BindingBuildInfo annotation.
 */
@BindingBuildInfo
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
