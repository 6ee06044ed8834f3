/*
 * Collects log entries in a concurrent queue and writes them in batches from one background thread
 * to files under the app's files directory, optionally echoing them to logcat. init creates the
 * directory, prunes old files, opens a fresh file and starts the writer loop. The public level
 * methods only enqueue, so callers never wait on disk. The writer drains up to 100 entries at a
 * time under a shared lock and moves to a new file when the day changes or the size limit is
 * reached. shutdown stops the loop, which writes what remains and closes the file unless the
 * 5-second wait runs out first.
 */
package com.lorvino.qxai.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object LogUtil {

    // 日志级别标记映射
    enum class Level(val tag: String) {
        /**
         * The letter is written into each file line; logcat output uses the matching Log call
         * instead.
         */
        DEBUG("D"),
        INFO("I"),
        WARN("W"),
        ERROR("E")
    }

    /**
     * The timestamp is taken at the call, not at write time, so file lines keep the caller's time
     * even when the writer lags.
     */
    private data class LogEntry(
        val timestamp: Long,
        val level: Level,
        val tag: String,
        val message: String
    )

    private var appContext: Context? = null
    /**
     * Gates only the logcat echo and internal messages; entries go to the queue for the file
     * whatever its value.
     */
    private var enabled: Boolean = false
    private var logDir: File? = null
    private var logFile: File? = null
    private var writer: FileWriter? = null
    /**
     * Starts from the opened file's existing length and is compared with maxFileSize to decide
     * when to move to a new file.
     */
    private var bytesWritten: Long = 0
    /**
     * Day stamp of the current file; when it no longer matches today's date, writes move to a new
     * file.
     */
    private var logDate: String? = null
    /**
     * Per-file limit of 5 MB, files kept for 7 days, and a 20 MB cap across all log files.
     */
    private var maxFileSize: Long = 5 * 1024 * 1024
    private var retentionDays: Long = 7
    private var maxTotalSize: Long = 20 * 1024 * 1024 // 20MB

    // 最少保留的日志文件数
    private var minKeptFiles: Int = 3

    /**
     * Both formats use GMT+8 whatever the device zone, so line times, file names and the daily
     * file change all follow that zone.
     */
    private val timestampFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.CHINA).apply {
        timeZone = TimeZone.getTimeZone("GMT+8")
    }

    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply {
        timeZone = TimeZone.getTimeZone("GMT+8")
    }

    /**
     * Lock-free hand-off from any logging thread to the single writer thread.
     */
    private val pendingQueue = ConcurrentLinkedQueue<LogEntry>()
    /**
     * One thread, so only one drain loop runs and lines reach the file in queue order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Volatile so the writer thread sees shutdown's false without taking the lock.
     */
    @Volatile
    private var running = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards writer, logFile and bytesWritten across file changes, batch writes and the final
     * close.
     */
    private val lock = Any()

    /**
     * Sorts oldest first, which cleanOldLogs relies on when it takes files from the front.
     */
    private class LastModifiedComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return o1.lastModified().compareTo(o2.lastModified())
        }
    }

    /**
     * Order matters: the directory must exist before pruning and opening, and the file is opened
     * before the writer starts so the first batch has a writer.
     */
    fun init(appContext: Context, config: LogInitConfig? = null) {
        this.appContext = appContext.applicationContext
        logDir = File(this.appContext?.filesDir, "log_path").also {
            if (!it.exists()) it.mkdirs()
        }

        cleanOldLogs()
        // Forcing always creates a new file, so every init starts a separate file even on the same
        // day.
        openLogFile(force = true)

        running = true
        startWriterThread()

        logInternal("LogUtil", "日志系统初始化完成，目录：${logDir?.absolutePath}")
    }

    fun debug(tag: String, message: String) {
        log(Level.DEBUG, tag, message)
    }

    fun warn(tag: String, message: String) {
        log(Level.WARN, tag, message)
    }

    fun error(tag: String, message: String) {
        log(Level.ERROR, tag, message)
    }

    /**
     * Entries are queued even before init and wait there until the writer thread starts.
     */
    private fun log(level: Level, tag: String, message: String) {
        val entry = LogEntry(System.currentTimeMillis(), level, tag, message)

        if (enabled) {
            val logcatMsg = formatForLogcat(entry)
            when (level) {
                Level.DEBUG -> Log.d(entry.tag, logcatMsg)
                Level.INFO -> Log.i(entry.tag, logcatMsg)
                Level.WARN -> Log.w(entry.tag, logcatMsg)
                Level.ERROR -> Log.e(entry.tag, logcatMsg)
            }
        }

        pendingQueue.offer(entry)
    }


    /**
     * 格式化 Logcat 输出
     */
    private fun formatForLogcat(entry: LogEntry): String {
        val time = timestampFormat.format(Date(entry.timestamp))
        return "[$time][${entry.tag}] ${entry.message}"
    }

    /**
     * 格式化文件输出
     */
    private fun formatForFile(entry: LogEntry): String {
        val time = timestampFormat.format(Date(entry.timestamp))
        return "[$time][${entry.level.tag}][${entry.tag}] ${entry.message}\n"
    }

    /**
     * 清理过期或超大的旧日志文件
     */
    private fun cleanOldLogs() {
        val dir = logDir ?: return
        val now = System.currentTimeMillis()
        // Long arithmetic: 7 × 86,400,000 = 604,800,000 ms, with no Int overflow.
        val expireMs = retentionDays * 24 * 60 * 60 * 1000

        // 只处理 .log 文件
        val logFiles = dir.listFiles { file -> file.name.endsWith(".log") }
            ?: return
        // 按修改时间升序排列（旧的在前，新的在后）
        val sortedFiles = logFiles.sortedWith(LastModifiedComparator())

        if (sortedFiles.isEmpty()) return

        // 1. 找出所有过期的文件
        val expiredFiles = sortedFiles.filter { file ->
            now - file.lastModified() > expireMs
        }

        // 2. 计算总大小，如果超限则准备删除更多文件（保留至少 3 个）
        val currentTotalSize = sortedFiles.sumOf { it.length() }
        // With 5 files totalling 25 MB and minKeptFiles at 3, the 2 oldest files are chosen
        // whatever their sizes; with 3 or fewer files, nothing is removed for size alone.
        val oversizedFiles = if (currentTotalSize > maxTotalSize) {
            // 删除最旧的文件，只保留最新的几个
            val deletableCount = sortedFiles.size - minKeptFiles
            if (deletableCount > 0) sortedFiles.take(deletableCount) else emptyList()
        } else {
            emptyList()
        }

        // 3. 合并要删除的文件列表（去重）
        val filesToDelete = (expiredFiles + oversizedFiles).distinct()

        for (file in filesToDelete) {
            try {
                file.delete()
            } catch (e: Exception) {
                Log.e("LogUtil", "删除日志文件失败：${file.name}, error: ${e.message}")
            }
        }

        if (filesToDelete.isNotEmpty()) {
            logInternal("LogUtil", "清理日志文件完成，删除 ${filesToDelete.size} 个文件")
        }
    }

    private fun logInternal(tag: String, message: String) {
        if (enabled) {
            Log.i(tag, message)
        }
    }


    /**
     * 打开或切换日志文件（按大小或日期切片）
     */
    private fun openLogFile(force: Boolean) {
        // Checked outside the lock, so when today's file still has room the method returns without
        // locking.
        val currentDate = dateFormat.format(Date())
        if (!force && logFile != null && currentDate == logDate && bytesWritten < maxFileSize) {
            return
        }

        synchronized(lock) {
            writer?.close()
            writer = null

            // The millisecond suffix gives each new file a distinct name even when several are
            // opened on the same day.
            val newFile = File(logDir, "app_log_${currentDate}_${System.currentTimeMillis()}.log")
            try {
                writer = FileWriter(newFile, true)
                logFile = newFile
                logDate = currentDate
                bytesWritten = newFile.length()
            } catch (e: IOException) {
                Log.e("LogUtil", "创建日志文件失败：${e.message}")
            }

            // Pruning after every file change keeps the total bounded while the app runs, not only
            // at init.
            cleanOldLogs()
        }
    }

    /**
     * 启动写入线程
     */
    private fun startWriterThread() {
        // This one task occupies the executor thread until running is false and the queue is
        // empty.
        executor.execute {
            drainQueue()
        }
    }

    /**
     * 从队列中取出并写入日志
     */
    private fun drainQueue() {
        // Keeps looping after running turns false until the queue is empty, so entries logged
        // before shutdown still reach the file.
        while (running || pendingQueue.isNotEmpty()) {
            try {
                val batch = mutableListOf<LogEntry>()
                var entry = pendingQueue.poll()
                while (entry != null) {
                    batch.add(entry)
                    // Caps how many entries are written under one lock hold and one flush.
                    if (batch.size >= 100) break // 批量大小
                    entry = pendingQueue.poll()
                }

                if (batch.isNotEmpty()) {
                    writeBatch(batch)
                } else {
                    // While idle the loop polls every 100 ms, so a new entry can wait about that
                    // long before it is written.
                    Thread.sleep(100) // 避免空转
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt status and leaves the loop; entries still queued are not
                // written.
                Thread.currentThread().interrupt()
                break
            } catch (e: Exception) {
                Log.e("LogUtil", "写入线程异常：${e.message}")
            }
        }

        // 关闭资源
        synchronized(lock) {
            try {
                writer?.flush()
                writer?.close()
            } catch (e: IOException) {
                Log.e("LogUtil", "关闭日志写入器失败：${e.message}")
            }
            writer = null
            logFile = null
        }
    }

    /**
     * 写入单条日志到文件
     */
    private fun writeEntry(entry: LogEntry) {
        try {
            // Checked for each entry, so one batch can be split across two files when the size
            // limit or the day boundary is crossed partway through.
            openLogFile(false)
            writer?.let { w ->
                val msg = formatForFile(entry)
                w.write(msg)
                bytesWritten += msg.length
            }
        } catch (e: IOException) {
            Log.e("LogUtil", "写入日志失败：${e.message}")
        }
    }

    /**
     * 批量写入日志
     */
    private fun writeBatch(batch: List<LogEntry>) {
        // writeEntry calls openLogFile, which takes this lock again; Kotlin's synchronized is
        // re-entrant, so the nested lock does not block.
        synchronized(lock) {
            for (entry in batch) {
                writeEntry(entry)
            }
            // One flush per batch, not per entry.
            writer?.flush()
        }
    }

    /**
     * 关闭日志系统
     */
    fun shutdown() {
        // Clearing running lets drainQueue finish once the queue is empty, and executor.shutdown
        // stops the executor from accepting new tasks.
        running = false
        executor.shutdown()
        try {
            // Waits up to 5 seconds for the final drain; on timeout shutdownNow interrupts the
            // writer, whose sleep then throws and ends the loop.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow()
            }
        } catch (e: InterruptedException) {
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }

    /**
     * 日志初始化配置（可扩展）
     */
    abstract class LogInitConfig
}
