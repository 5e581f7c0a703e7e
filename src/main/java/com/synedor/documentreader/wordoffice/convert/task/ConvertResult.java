/*
 * Integer outcome codes for a conversion: 0 to 5 name a failure stage, 6 means success.
 */
package com.synedor.documentreader.wordoffice.convert.task;

public @interface ConvertResult {
    int RESULT_ERROR_PARAM = 0;
    int RESULT_ERROR_FILE = 1;
    int RESULT_ERROR_UPLOAD = 2;
    int RESULT_ERROR_CONVERT = 3;
    int RESULT_ERROR_DOWNLOAD = 4;
    int RESULT_ERROR = 5;
    int RESULT_SUCCESS = 6;
}
