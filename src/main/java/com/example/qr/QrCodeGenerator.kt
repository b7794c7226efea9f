package com.example.qr

import android.graphics.Bitmap
import android.graphics.Color

object QrCodeGenerator {

    /**
     * Renders the QR matrix into a square bitmap, scaling each module to a whole number of pixels.
     */
    fun generateQrBitmap(content: String, sizePx: Int = 512): Bitmap {
        val matrix = generateQrMatrix(content)
        val matrixSize = matrix.size

        // Scale factor for drawing matrix into bitmap
        val scale = (sizePx / matrixSize).coerceAtLeast(1)
        // With the default 512 px and 21 modules, scale is 24 and the bitmap is 504 px. The result
        // can be smaller than sizePx, or larger when sizePx is below the module count.
        val finalSize = matrixSize * scale

        val bitmap = Bitmap.createBitmap(finalSize, finalSize, Bitmap.Config.ARGB_8888)
        for (x in 0 until finalSize) {
            for (y in 0 until finalSize) {
                val matX = x / scale
                val matY = y / scale
                val isDot = if (matX in 0 until matrixSize && matY in 0 until matrixSize) {
                    matrix[matY][matX]
                } else false

                bitmap.setPixel(x, y, if (isDot) Color.parseColor("#1A1608") else Color.WHITE)
            }
        }
        return bitmap
    }

    /**
     * Generates a simplified 2D boolean matrix resembling a QR code.
     * it creates the 3 positional detection markers (finder patterns),
     * timing strips, and fills the remaining modules with the payload bits, repeated cyclically.
     */
    private fun generateQrMatrix(text: String): Array<BooleanArray> {
        // String.toByteArray() encodes as UTF-8, so the version thresholds count bytes. Empty text
        // is read as one zero byte because the byte count is used as a modulus in the fill loop.
        val bytes = text.toByteArray().let { if (it.isEmpty()) byteArrayOf(0) else it }
        // Determine QR size based on data length, between Version 1 (21x21) and Version 4 (33x33)
        val version = when {
            // Content over 53 bytes still gets version 4. The fill reads the payload cyclically,
            // so only as many bits as fit are written.
            bytes.size <= 17 -> 1
            bytes.size <= 32 -> 2
            bytes.size <= 53 -> 3
            else -> 4
        }
        val matSize = version * 4 + 17

        val matrix = Array(matSize) { BooleanArray(matSize) { false } }
        val reserved = Array(matSize) { BooleanArray(matSize) { false } }

        fun drawFinder(r: Int, c: Int) {
            // Offsets -1 and 7 draw a light one-module separator ring around the pattern. Cells
            // past the matrix edge are skipped.
            for (i in -1..7) {
                for (j in -1..7) {
                    val rr = r + i
                    val cc = c + j
                    if (rr in 0 until matSize && cc in 0 until matSize) {
                        // outer border
                        val isBorder = (i in 0..6 && (j == 0 || j == 6)) || (j in 0..6 && (i == 0 || i == 6))
                        // inner squares
                        val isInner = (i in 2..4 && j in 2..4)
                        matrix[rr][cc] = isBorder || isInner
                        reserved[rr][cc] = true
                    }
                }
            }
        }

        // Draw 3 finder patterns
        drawFinder(0, 0)           // Top-left
        drawFinder(0, matSize - 7) // Top-right
        drawFinder(matSize - 7, 0) // Bottom-left

        // Draw timing strips (alternating dots at row 6 and col 6)
        for (k in 8 until matSize - 8) {
            // k starts at 8, which is even, so both strips begin with a dark module.
            if (!reserved[6][k]) {
                matrix[6][k] = (k % 2 == 0)
                reserved[6][k] = true
            }
            if (!reserved[k][6]) {
                matrix[k][6] = (k % 2 == 0)
                reserved[k][6] = true
            }
        }

        // Write payload bits into the remaining unreserved modules, wrapping around the payload
        var bitIndex = 0
        val totalBits = bytes.size * 8

        // Fill data bits top to bottom in two-column strips, moving right to left
        for (col in matSize - 1 downTo 1 step 2) {
            // For 21 modules the pairs run (20,19) down to (8,7), then (5,4), (3,2), (1,0). Column
            // 6 is skipped and column 0 is reached.
            val actualCol = if (col <= 6) col - 1 else col // Skip vertical timing strip at col 6
            for (row in 0 until matSize) {
                for (cOffset in 0..1) {
                    val c = actualCol - cOffset
                    if (c in 0 until matSize && !reserved[row][c]) {
                        // Extract bit
                        val bytePos = bitIndex / 8 % bytes.size
                        val bitPos = 7 - bitIndex % 8
                        val bit = ((bytes[bytePos].toInt() shr bitPos) and 1) == 1
                        // Apply mask pattern 0: (row + col) % 2 == 0
                        val masked = if ((row + c) % 2 == 0) !bit else bit
                        matrix[row][c] = masked

                        bitIndex++
                    }
                }
            }
        }

        return matrix
    }
}
