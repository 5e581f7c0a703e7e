package com.sysafen.ezteditor.feature.convert

import java.io.File

import kotlin.jvm.internal.Ref

// Writes the converted bytes and records the written file for the caller.
private suspend fun ConvertViewModel.writeConvertOutput(outputBytes: ByteArray, meta: ConvertViewModel.SourceMetadata, output: ConvertOutput, writtenFile: Ref.ObjectRef<File?>): File? {
                                val file = writeResult(outputBytes, meta.name, output)
                                // Stored in the shared ref as well as returned, so the caller's
                                // holder sees the same file, even null.
                                writtenFile.element = file
                                return file
                            }
