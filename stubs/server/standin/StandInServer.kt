// Stand-in for the app's outside servers (its own API, the OCR service with its access token,
// picture translation, wine recognition, image effects, the horoscope API and its account key):
// one small HTTP server on 127.0.0.1 that
// answers from each request; text recognition is handed to Debian's tesseract, the live-photo
// video to Debian's ffmpeg. Tests and the start command run
// it on the port of the app's base_url setting.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import javax.imageio.ImageIO

/**
 * Answers every request through one handler: answer() picks a reply by path, helper methods turn
 * the JSON, form or multipart body into maps, and the handler sends the result as Gson JSON with
 * HTTP 200, even for errors. An exception becomes a body with code 500. start() must run before
 * any request is served, and stop() clears the server so that start() can bind again; both lock on
 * this object. The text-reading routes write the picture to a temp file for tesseract, whose
 * language list is read once on first use. The video route runs ffmpeg in a temp folder that is
 * deleted afterwards.
 */
object StandInServer {
    private val gson = Gson()
    private var server: HttpServer? = null

    /** Starts the server on 127.0.0.1:[port]; a server already on that port is taken as this one. */
    @JvmStatic
    @Synchronized
    fun start(port: Int) {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        } catch (e: BindException) {
            return
        }
        server!!.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server!!.createContext("/") { exchange ->
            val reply = try {
                answer(exchange)
            } catch (e: Exception) {
                mapOf("code" to 500, "message" to e.toString())
            }
            val bytes = gson.toJson(reply).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server!!.start()
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange): Any? {
        val body = exchange.requestBody.readBytes()
        val query = form(exchange.requestURI.rawQuery ?: "")
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        return when (exchange.requestURI.path) {
            "/app/update" -> json(body).let {
                val source = it.text("appSource")
                if (source.isEmpty()) fail("appSource is empty")
                else ok(mapOf("versionName" to it.text("versionName"), "isUpdate" to false, "content" to "$source 已是最新版本"))
            }
            "/app/feedback" -> json(body).let {
                val content = it.text("content")
                if (content.isEmpty()) fail("content is empty") else ok("已收到：$content")
            }
            "/app/list" -> json(body).text("appSource").let { source ->
                if (source.isEmpty()) fail("appSource is empty")
                else ok(source.split(',').map { mapOf("appName" to it.trim(), "packageName" to "com.${it.trim().lowercase()}") })
            }
            "/oauth/token" -> if (query["client_id"].isNullOrEmpty() || query["client_secret"].isNullOrEmpty())
                mapOf("error" to "invalid_client", "error_description" to "unknown client")
            else mapOf("access_token" to "24." + CRC32().apply { update(query["client_id"]!!.toByteArray()) }.value + "." + System.currentTimeMillis(),
                "expires_in" to 2592000)
            "/ocr/general_basic", "/ocr/doc_analysis", "/ocr/idcard" -> recognize(exchange.requestURI.path, query["access_token"], form(String(body)))
            "/effect" -> effect(json(body))
            "/account/key" -> if (query["app_code"].isNullOrEmpty() || query["account_key"].isNullOrEmpty()) fail("no account")
            else mapOf("authcode" to "key-%08x".format(CRC32().apply { update((query["app_code"] + query["account_key"]).toByteArray()) }.value))
            "/astro/fortune" -> fortune(query["appkey"], query["astroid"]?.toIntOrNull())
            "/redwine" -> redWine(query["access_token"], form(String(body)))
            "/pictrans" -> translate(query["access_token"], multipart(body, type))
            else -> fail("no route ${exchange.requestURI.path}", 404)
        }
    }

    private fun ok(data: Any?) = mapOf("code" to 200, "message" to "ok", "data" to data)

    private fun fail(message: String, code: Int = 400) = mapOf("code" to code, "message" to message)

    /** Text recognition with tesseract: the lines of the picture in each route's JSON shape. */
    private fun recognize(route: String, token: String?, params: Map<String, String>): Any {
        if (token.isNullOrEmpty()) return mapOf("error_code" to 110, "error_msg" to "Access token invalid")
        val lines = tesseract(Base64.getMimeDecoder().decode(params["image"] ?: ""))
        return when (route) {
            "/ocr/general_basic" -> mapOf("words_result_num" to lines.size, "words_result" to lines.map { mapOf("words" to it) })
            "/ocr/doc_analysis" -> mapOf("results_num" to lines.size, "results" to lines.map { mapOf("words" to mapOf("word" to it)) })
            else -> if (lines.isEmpty()) mapOf("error_code" to 216633, "error_msg" to "recognize id card error")
            else mapOf("image_status" to "normal", "id_card_side" to params["id_card_side"], "words_result" to lines)
        }
    }

    private val languages by lazy {
        val installed = ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start()
            .inputStream.bufferedReader().readLines().map { it.trim() }
        listOf("chi_sim", "eng").filter { it in installed }.joinToString("+").ifEmpty { "eng" }
    }

    private fun tesseract(image: ByteArray): List<String> {
        if (image.isEmpty()) return emptyList()
        val file = File.createTempFile("page", ".img").apply { writeBytes(image) }
        try {
            val process = ProcessBuilder("tesseract", file.path, "stdout", "-l", languages).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val text = process.inputStream.bufferedReader().readText()
            process.waitFor(60, TimeUnit.SECONDS)
            return text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        } finally {
            file.delete()
        }
    }

    /**
     * Image effects, a transformed copy of the picture: two pictures blended (type 7), a cartoon
     * style (posterised and tinted), a hair style (the top third tinted), an age (70 and over grey,
     * younger brighter) or an old photo (contrast stretched). A request with none of these asks for
     * the live photo: a two-second video of the picture.
     */
    private fun effect(request: JsonObject): Any {
        val image = picture(request.text("image")) ?: return fail("image format error")
        val style = request.text("style")
        val subType = request.text("subType")
        val age = request.get("age")?.asInt ?: -1
        val type = request.get("type")?.asInt ?: 1
        val tint = { key: String -> java.awt.Color.getHSBColor(Math.floorMod(key.hashCode() * 61, 256) / 255f, 0.6f, 0.9f).rgb }
        val out: BufferedImage = when {
            type == 7 -> {
                val other = picture(request.text("image2")) ?: return fail("second image format error")
                map(image) { x, y, rgb -> mix(rgb, other.getRGB(x * other.width / image.width, y * other.height / image.height), 0.5) }
            }
            style.isNotEmpty() -> map(image) { _, _, rgb -> mix(rgb and 0xc0c0c0, tint(style), 0.3) }
            subType.isNotEmpty() -> map(image) { _, y, rgb -> if (y < image.height / 3) mix(rgb, tint(subType), 0.5) else rgb }
            type == 4 && age >= 0 -> map(image) { _, _, rgb ->
                if (age >= 70) ((rgb shr 16 and 255) * 3 + (rgb shr 8 and 255) * 6 + (rgb and 255)) / 10 * 0x010101
                else mix(rgb, 0xffffff, 0.2)
            }
            type == 2 -> map(image) { _, _, rgb -> mix(rgb, if ((rgb shr 8 and 255) > 127) 0xffffff else 0, 0.3) }
            else -> return video(image)
        }
        return ok(Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(out, "jpg", it) }.toByteArray()))
    }

    private fun picture(base64: String): BufferedImage? =
        runCatching { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) }.getOrNull()

    private fun map(image: BufferedImage, pixel: (Int, Int, Int) -> Int) =
        BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB).apply {
            for (y in 0 until height) for (x in 0 until width) setRGB(x, y, pixel(x, y, image.getRGB(x, y)) and 0xffffff)
        }

    private fun mix(a: Int, b: Int, part: Double): Int = (0..2).sumOf { shift ->
        val channel = { c: Int -> c shr (shift * 8) and 255 }
        ((channel(a) * (1 - part) + channel(b) * part).toInt() shl (shift * 8))
    }

    private fun video(image: BufferedImage): Any {
        val dir = java.nio.file.Files.createTempDirectory("live").toFile()
        try {
            ImageIO.write(image, "png", File(dir, "in.png"))
            val process = ProcessBuilder(
                "ffmpeg", "-y", "-loop", "1", "-i", "in.png", "-t", "2", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                "-pix_fmt", "yuv420p", "out.mp4"
            ).directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            process.waitFor(60, TimeUnit.SECONDS)
            val out = File(dir, "out.mp4")
            return if (out.length() > 0) ok(Base64.getEncoder().encodeToString(out.readBytes())) else fail("video failed", 500)
        } finally {
            dir.deleteRecursively()
        }
    }

    private val signs = listOf("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座")
    private val colours = listOf("红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色")

    /** The horoscope of sign [astroid] (1 Aries … 12 Pisces): every value follows from the sign and the date. */
    private fun fortune(appKey: String?, astroid: Int?): Any {
        if (appKey == null || !appKey.startsWith("key-")) return mapOf("status" to 101, "msg" to "APPKEY无效")
        if (astroid == null || astroid !in 1..12) return mapOf("status" to 201, "msg" to "星座ID错误")
        val sign = signs[astroid - 1]
        val today = java.time.LocalDate.now()
        fun day(date: java.time.LocalDate, name: String): Map<String, Any> {
            val seed = java.util.Random(astroid * 100000L + date.toEpochDay())
            val rating = { 1 + seed.nextInt(5) }
            return mapOf(
                "summary" to rating(), "love" to rating(), "money" to rating(), "career" to rating(), "health" to rating(),
                "star" to signs[seed.nextInt(12)], "color" to colours[seed.nextInt(colours.size)], "number" to "${seed.nextInt(10)}",
                "presummary" to "$sign${name}（$date）运势平稳"
            )
        }
        fun period(name: String) = listOf("job", "love", "money", "career", "health")
            .associateWith { "$sign$name${mapOf("job" to "求职", "love" to "爱情", "money" to "财运", "career" to "事业", "health" to "健康")[it]}运势" }
        return mapOf(
            "status" to 0, "msg" to "ok",
            "result" to mapOf(
                "today" to day(today, "今日"), "tomorrow" to day(today.plusDays(1), "明日"),
                "week" to period("本周"), "month" to period("本月"), "year" to period("本年")
            )
        )
    }

    /** Wine recognition: the picture's size, checksum and average colour name the wine. */
    private fun redWine(token: String?, params: Map<String, String>): Any {
        if (token.isNullOrEmpty()) return mapOf("error_code" to 110, "error_msg" to "Access token invalid")
        val bytes = Base64.getMimeDecoder().decode(params["image"] ?: "")
        val crc = CRC32().apply { update(bytes) }.value
        if (bytes.isEmpty()) return mapOf("log_id" to crc, "error_code" to 216200, "error_msg" to "empty image")
        val image = ImageIO.read(ByteArrayInputStream(bytes))
            ?: return mapOf("log_id" to crc, "result" to mapOf("wineNameCn" to "酒标 %08x".format(crc), "description" to "${bytes.size} 字节的酒标"))
        var r = 0L; var g = 0L; var b = 0L
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val rgb = image.getRGB(x, y)
            r += rgb shr 16 and 255; g += rgb shr 8 and 255; b += rgb and 255
        }
        val n = image.width.toLong() * image.height
        val colour = when {
            r / n > 150 && g / n > 150 -> "白葡萄酒"
            r / n > 150 -> "桃红葡萄酒"
            else -> "红葡萄酒"
        }
        return mapOf(
            "log_id" to crc,
            "result" to mapOf(
                "wineNameCn" to "酒标 %08x".format(crc), "classifyByColor" to colour,
                "color" to "#%02x%02x%02x".format(r / n, g / n, b / n),
                "description" to "${image.width}×${image.height} 像素的酒标"
            )
        )
    }

    /**
     * Picture translation: the source text is what tesseract reads; no translation engine is
     * served here, so the "translation" is that text marked with the target language. An empty
     * picture has nothing to translate.
     */
    private fun translate(token: String?, parts: Map<String, ByteArray>): Any {
        if (token.isNullOrEmpty()) return mapOf("error_code" to 110, "error_msg" to "Access token invalid")
        val from = parts["from"]?.let { String(it) }
        val to = parts["to"]?.let { String(it) }
        if (from.isNullOrEmpty() || to.isNullOrEmpty()) return mapOf("error_code" to 69001, "error_msg" to "param error")
        val image = parts["image"] ?: ByteArray(0)
        if (image.isEmpty()) return mapOf("error_code" to 0, "error_msg" to "success")
        val text = tesseract(image).joinToString(" ")
        return mapOf("error_code" to 0, "error_msg" to "success", "data" to mapOf("sumSrc" to text, "sumDst" to "[$to] $text"))
    }

    private fun json(body: ByteArray): JsonObject =
        gson.fromJson(String(body), JsonObject::class.java) ?: JsonObject()

    private fun JsonObject.text(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.asString?.trim() ?: ""

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** The parts of a multipart/form-data body by name. */
    private fun multipart(body: ByteArray, contentType: String): Map<String, ByteArray> {
        val boundary = "--" + contentType.substringAfter("boundary=", "").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        return text.split(boundary).mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }
}
