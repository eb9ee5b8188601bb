/*
 * Sends DELETE, GET and POST requests through OkHttp using the url, headers, body and charset held
 * by an ApiRequestBuilder, and returns the response body as text, or null when the exchange
 * throws. Each public request method clears statusCode and responseLog, fills a Request.Builder
 * and executes it synchronously. logResponseHeaders then records the status and headers,
 * readResponse unwraps gzip, and readStream buffers the bytes, reports progress and decodes them.
 * Bodies whose charset is EUC_JP go through getEuc, which rewrites some two-byte codes as numeric
 * character references using a lookup map cached on BodyTextConverter.
 */
package app.fetch

import app.connection.UrlUtil
import app.convert.BodyTextConverter
import app.net2.ApiRequestBuilder
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_REQUEST
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.HashMap
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream

internal class HttpFetcher(private val config: ApiRequestBuilder) {
    val request: ApiRequestBuilder get() = config

    /**
     * Set only by logResponseHeaders and reset to 0 at the start of each request, so together with
     * responseLog it describes the most recent response only.
     */
    var statusCode: Int = 0
    var responseLog: String = ""

    /**
     * Entries are cast to String, so a non-String key or value throws ClassCastException. In
     * delete and get this call sits outside the try, so the exception leaves the method instead of
     * producing null.
     */
    private fun addHeaders(request: Request.Builder, headers: HashMap<*, *>) {
        for (entry in headers.entries) {
            val key = entry.key as String
            val value = entry.value as String
            MyLog.d(" header [$key] => [$value]")
            request.header(key, value)
        }
    }

    /**
     * Targets config.url; the url argument is not used as an address.
     */
    suspend fun delete(url: String?, params: String?): String? {
        responseLog = ""
        statusCode = 0

        MyLog.ii("DELETE start")

        MyLog.d(" create okhttp obj. [${config.url}]")
        MyLog.d(" method: DELETE")

        val httpRequest = Request.Builder()
        httpRequest.url(config.url)

        // A null url sends DELETE with an empty body. Otherwise the url string becomes the body,
        // and params is parsed as its media type; a null or unparsable params leaves the body
        // without a content type.
        if (url == null) {
            httpRequest.method("DELETE", EMPTY_REQUEST)
        } else {
            httpRequest.method("DELETE", url.toRequestBody(params?.toMediaTypeOrNull()))
        }

        addHeaders(httpRequest, config.headers)

        MyLog.d(" set params")

        @Suppress("TooGenericExceptionCaught")
        try {
            MyLog.d(" set entity")
            // Set after addHeaders, and header() replaces earlier values, so a configured
            // Accept-Encoding is overridden here.
            httpRequest.header("Accept-Encoding", "gzip")

            MyLog.d(" execute : start")

            // Once Accept-Encoding is set by hand, OkHttp does not decompress the response itself,
            // which is why readResponse unwraps gzip.
            val networkResponse = UrlUtil.getOkHttpClient().newCall(httpRequest.build()).execute()

            MyLog.d(" execute : end")


            // ステータスコードとレスポンスヘッダを記録する
            logResponseHeaders(networkResponse)

            if (statusCode != 0) {
                MyLog.i(" delete result: $statusCode")

            } else {
                MyLog.e("invalid status code")

                MyLog.e("---- response headers ----")
                MyLog.e(responseLog)
                MyLog.e("----")
            }

            // No progress reporter is passed, so a DELETE download is never reported.
            return readResponse(networkResponse, null)

        } catch (e: Exception) {
            MyLog.e(e.message, e)
            return null
        }

    }

    /**
     * HTTP GETリクエストを送信する
     *
     * @return レスポンス本文
     */
    suspend fun get(reporter: ProgressReporter): String? {

        responseLog = ""
        statusCode = 0

        var location: String = config.url

        MyLog.i("doGet, location[" + location + "]")

        // "#" より後ろは除去する
        val pattern = Pattern.compile("#.*")
        val matcher = pattern.matcher(location)
        location = matcher.replaceAll("")
        MyLog.i("doGet, location(filtered)[" + location + "]")

        // okhttpリクエストの生成
        val httpRequest = Request.Builder()

        // url
        httpRequest.url(location)

        // Configured headers are added before the fixed User-Agent and Accept-Encoding below, so
        // those two fixed values override any configured header with the same name.
        addHeaders(httpRequest, config.headers)

        // params
        MyLog.d(" set params")

        @Suppress("TooGenericExceptionCaught")
        try {
            // entity
            MyLog.d(" set entity")

            // user-agent
            httpRequest.header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:60.0) Gecko/20100101 Firefox/60.0"
            )

            // accept-encoding(gzip)
            httpRequest.header("Accept-Encoding", "gzip")

            MyLog.d(" execute : start")

            val networkResponse = UrlUtil.getOkHttpClient().newCall(httpRequest.build()).execute()

            MyLog.d(" execute : end")


            // ステータスコードとレスポンスヘッダを記録する
            logResponseHeaders(networkResponse)

            if (statusCode != 0) {
                MyLog.i(" Get Result: $statusCode")

            } else {
                MyLog.e("invalid status code")

                MyLog.e("---- response headers ----")
                MyLog.e(responseLog)
                MyLog.e("----")
            }


            // readResponse runs inside the try, so a missing body, an unknown charset or a broken
            // gzip stream all end in a null return.
            val responseBody = readResponse(networkResponse, reporter)
            return responseBody

        } catch (e: Exception) {
            MyLog.e(e.message, e)
            return null
        }

    }

    /**
     * HTTP POSTリクエストを送信する
     *
     * @return レスポンス本文
     */
    suspend fun post(body: String, contentType: String): String? {
        // Stores the text body on the shared config, so later calls to post(reporter) will send
        // this same body again.
        config.setTextBody(body, contentType)
        // Passes a null reporter, so this overload reports no progress.
        return post(null)
    }

    suspend fun post(reporter: ProgressReporter?): String? {
        responseLog = ""
        statusCode = 0

        MyLog.i("POST start[" + config.url + "]")

        val httpRequest = Request.Builder()

        httpRequest.url(config.url)

        // This runs outside any try, so a missing body throws from post instead of
        // returning null.
        val requestBody = config.body!!
        httpRequest.method("POST", requestBody)

        // Only logged; the Content-Type header comes from the RequestBody itself, not from an
        // explicit header.
        val entity = requestBody.contentType()
        if (entity != null) {
            MyLog.d(" entity: $entity")
        }

        return executeRequest(httpRequest, reporter)
    }

    /**
     * HTTP POSTリクエストを送信する本体
     *
     * @return レスポンス本文
     */
    suspend fun executeRequest(httpRequest: Request.Builder, reporter: ProgressReporter?): String? {

        @Suppress("TooGenericExceptionCaught")
        try {

            // Here Accept-Encoding is set before addHeaders, so unlike delete and get, a
            // configured Accept-Encoding wins over the gzip default.
            MyLog.d(" set post params")

            // set entity
            MyLog.d(" set entity")

            // accept-encoding(gzip)
            httpRequest.header("Accept-Encoding", "gzip")

            // ヘッダ設定
            addHeaders(httpRequest, config.headers)

            MyLog.d(" execute : start")

            // The request is built once so the debug loop can log the exact headers that will be
            // sent.
            val r = httpRequest.build()

            if (TkConfig.debugMode) {
                // リクエストヘッダをログ出力する（デバッグモード時のみ）
                val headers = r.headers
                val headerCount = headers.size
                for (i in 0 until headerCount) {
                    MyLog.d(" header[" + headers.name(i) + "][" + headers.value(i) + "]")
                }
            }

            val networkResponse = UrlUtil.getOkHttpClient().newCall(r).execute()

            MyLog.d(" execute : end")

            // ステータスコードとレスポンスヘッダを記録する
            logResponseHeaders(networkResponse)

            if (statusCode != 0) {
                MyLog.i(" POST Result: $statusCode")

            } else {
                MyLog.e("invalid status code")

                MyLog.e("---- response headers ----")
                MyLog.e(responseLog)
                MyLog.e("----")
            }

            val responseBody = readResponse(networkResponse, reporter)
            return responseBody

        } catch (e: Exception) {
            MyLog.e(e.message, e)
        }

        // Reached only when the try block throws, because every successful path returns from
        // inside it.
        return null
    }

    private suspend fun readResponse(networkResponse: Response, reporter: ProgressReporter?): String? {
        // use closes the response, and with it the body stream, whether reading succeeds or
        // throws.
        return networkResponse.use {
            // A response without a body throws NullPointerException here, which the calling
            // method's catch turns into null.
            var inputStream: InputStream = networkResponse.body!!.source().inputStream()

            // gzipエンコーディング対応
            val contentEncoding = networkResponse.header("Content-Encoding")
            // The header is compared ignoring case. Other encodings, such as deflate, are passed
            // through undecoded.
            if (contentEncoding != null && "gzip".equals(contentEncoding, ignoreCase = true)) {
                MyLog.d("Enabled gzip encoding")
                inputStream = GZIPInputStream(inputStream)
            }

            readStream(inputStream, reporter)
        }
    }

    private suspend fun readStream(inputStream: InputStream, reporter: ProgressReporter?): String? {
        // The whole body is held in memory before it is decoded, because the charset conversion
        // needs the complete byte array.
        val outputStream = ByteArrayOutputStream()

        val BUFF_SIZE = 8192
        val buff = ByteArray(BUFF_SIZE)

        var readBytes = 0
        var totalBytes: Long = 0
        // Once set, progress calls stop, but reading continues to end of stream, so the full body
        // is always returned.
        var interrupt = false
        while (true) {
            readBytes = inputStream.read(buff)
            if (readBytes > 0) {
                outputStream.write(buff, 0, readBytes)
                totalBytes += readBytes

                if (!interrupt && reporter != null) {
                    // 20 KiB is passed as the assumed length. With progressStart 0 and progressEnd
                    // 100, 8192 bytes report 40, and 24576 bytes compute 120, which is capped at
                    // 100 and returns true.
                    if (reporter.reportProgress(totalBytes, 20 * 1024L)) {
                        interrupt = true
                    }
                }
            } else {
                // read returns -1 at end of stream. A return of 0 also ends the loop, although a
                // blocking read of a non-empty buffer does not normally return 0.
                break
            }
        }

        MyLog.d("Downloaded-Length : $totalBytes")


        // 文字列に変換
        var body = ""
        val code = config.charset
        MyLog.d("getContent, convert from [$code]")
        // Exact, case-sensitive match on the configured name; any other spelling of EUC-JP takes
        // the plain decoding path.
        if (code == "EUC_JP") {
            body = getEuc(outputStream.toByteArray()) ?: body
        } else {
            // charset() throws for an unknown or unsupported name, and that exception reaches the
            // caller's catch.
            body = String(outputStream.toByteArray(), charset(code))
        }

        return body
    }

    /**
     * EUC-JP のデータを文字列に変換する
     *
     * 0xAD 区の特殊文字は数値文字参照に置換する
     *
     * @param bookBytes 変換対象のデータ
     *
     * @return 変換した文字列。変換対象が `null` の場合は `null`
     */
    private fun getEuc(bookBytes: ByteArray?): String? {
        if (bookBytes == null) {
            return null
        }


        val elapsed = java.lang.System.currentTimeMillis()
        MyLog.i("entity convert start, len[" + bookBytes.size + "]")


        val ist = ByteArrayInputStream(bookBytes)
        val ost = ByteArrayOutputStream()

        // The map is built once and stored on BodyTextConverter, so later calls and other users of
        // that field share it.
        if (BodyTextConverter.codeValueMap == null) {
            // 0xAD 区の特殊文字の文字コード → Unicode コードポイント
            val map = HashMap<Int, Int>()
            map[44449] = 9312
            map[44450] = 9313
            map[44451] = 9314
            map[44452] = 9315
            map[44453] = 9316
            map[44454] = 9317
            map[44455] = 9318
            map[44456] = 9319
            map[44457] = 9320
            map[44458] = 9321
            map[44459] = 9322
            map[44460] = 9323
            map[44461] = 9324
            map[44462] = 9325
            map[44463] = 9326
            map[44464] = 9327
            map[44465] = 9328
            map[44466] = 9329
            map[44467] = 9330
            map[44468] = 9331
            map[44469] = 8544
            map[44470] = 8545
            map[44471] = 8546
            map[44472] = 8547
            map[44473] = 8548
            map[44474] = 8549
            map[44475] = 8550
            map[44476] = 8551
            map[44477] = 8552
            map[44478] = 8553
            map[44480] = 13129
            map[44481] = 13076
            map[44482] = 13090
            map[44483] = 13133
            map[44484] = 13080
            map[44485] = 13095
            map[44486] = 13059
            map[44487] = 13110
            map[44488] = 13137
            map[44489] = 13143
            map[44490] = 13069
            map[44491] = 13094
            map[44492] = 13091
            map[44493] = 13099
            map[44494] = 13130
            map[44495] = 13115
            map[44496] = 13212
            map[44497] = 13213
            map[44498] = 13214
            map[44499] = 13198
            map[44500] = 13199
            map[44501] = 13252
            map[44502] = 13217
            map[44511] = 13179
            map[44512] = 12317
            map[44513] = 12319
            map[44514] = 8470
            map[44515] = 13261
            map[44516] = 8481
            map[44517] = 12964
            map[44518] = 12965
            map[44519] = 12966
            map[44520] = 12967
            map[44521] = 12968
            map[44522] = 12849
            map[44523] = 12850
            map[44524] = 12857
            map[44525] = 13182
            map[44526] = 13181
            map[44527] = 13180
            map[44531] = 8750
            map[44532] = 8721
            map[44536] = 8735
            map[44537] = 8895
            BodyTextConverter.codeValueMap = map
        }

        // 1文字ずつ読み込み、特殊文字は数値文字参照に置換する
        while (true) {
            // ByteArrayInputStream.read returns 0 to 255, or -1 at end, so the range check below
            // never sees a negative value except -1.
            val high = ist.read()
            if (high == -1) {
                // eof
                break
            }
            if (0 <= high && high <= 127) {
                // asciiなのでそのまま
                ost.write(high)
            } else {
                // Any byte above 127 is treated as a lead byte and paired with the next byte, so
                // the input is consumed two bytes at a time outside ASCII.
                val low = ist.read()

                var special = false
                if (high == 0xad) {
                    // 特殊文字について変換処理を行う
                    val codeValueMap = BodyTextConverter.codeValueMap!!
                    // The key is the lead byte shifted left by 8 plus the trail byte, which
                    // matches the form of the keys in the map.
                    if (codeValueMap.containsKey((high shl 8) + low)) {
                        special = true

                        // The reference is written as ASCII bytes, so it passes through the final
                        // EUC_JP decoding unchanged and stays in the text as a numeric character
                        // reference.
                        val str = "&#" + codeValueMap[(high shl 8) + low] + ";"
                        ost.write(str.toByteArray())
                        MyLog.i(" convert binary to hex: [$str]")
                    }
                }

                if (!special) {
                    // それ以外の文字はそのまま出力する
                    ost.write(high)
                    ost.write(low)
                }
            }
        }

        val elapsedMills = java.lang.System.currentTimeMillis() - elapsed
        MyLog.i("entity convert end, elapsed:" + elapsedMills + "ms")


        // Every byte that was not replaced is decoded here. Replaced pairs have already become
        // ASCII text.
        return String(ost.toByteArray(), charset("EUC_JP"))
    }

    private fun logResponseHeaders(networkResponse: Response) {
        statusCode = networkResponse.code
        val statusCodeString = "$statusCode ${networkResponse.message}"
        // The log is rebuilt from scratch, so it reflects only this response.
        responseLog = ""

        // The status line ends in "\n", while header lines end in "\r\n".
        responseLog += "$statusCodeString\n"

        val responseHeaders = networkResponse.headers
        val size = responseHeaders.size
        // ヘッダ数だけループ
        for (i in 0 until size) {

            // ヘッダのキーと値とを取得
            val key = responseHeaders.name(i)
            // Looking up by name returns the last value for that name, so a repeated header such
            // as Set-Cookie is logged several times with the same last value.
            val value = responseHeaders[key]

            responseLog += "$key: $value\r\n"
        }

        // The header dump is written to a file only when TkUtil reports an emulator; each call
        // replaces the dump with the latest response.
        if (TkUtil.isEmulator()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "response_header.txt",
                responseLog
            )
        }

    }
}
