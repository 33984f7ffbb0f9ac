package com.lornetor.habitify.accountability

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.lornetor.habitify.data.database.HabitDatabase
import com.lornetor.habitify.data.model.PledgeTransaction
import com.lornetor.habitify.data.model.Wallet
import java.util.concurrent.Executors

/**
 * Pledge wallet. Money comes into the wallet only from a simulated bank account, whose balance is
 * kept in preferences; each deposit is recorded as a pledge transaction. Database work runs on one
 * background thread and callbacks come back on the main thread.
 */
class PledgeManager private constructor(context: Context) {

    interface BankTransactionCallback {
        fun onSuccess()
        fun onError(message: String)
    }

    private val db = HabitDatabase.getInstance(context)
    private val prefs: SharedPreferences = context.getSharedPreferences("pledge_prefs", Context.MODE_PRIVATE)
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val WALLET_ID = "default_user_wallet"
        private const val KEY_BANK_BALANCE = "simulated_bank_balance"
        private const val INITIAL_BANK_BALANCE = 10000.0

        @Volatile
        private var instance: PledgeManager? = null

        @JvmStatic
        fun getInstance(context: Context): PledgeManager {
            return instance ?: synchronized(this) {
                instance ?: PledgeManager(context.applicationContext).also { instance = it }
            }
        }
    }

    fun getWallet(): LiveData<Wallet?> = db.walletDao().getWallet(WALLET_ID)

    fun getSimulatedBankBalance(): Double =
        Double.fromBits(prefs.getLong(KEY_BANK_BALANCE, INITIAL_BANK_BALANCE.toRawBits()))

    /**
     * Moves [amount] from the simulated bank into the wallet. An amount above the bank balance is
     * refused and nothing moves.
     */
    fun loadMoneyFromBank(amount: Double, description: String, callback: BankTransactionCallback) {
        executor.execute {
            val bankBalance = getSimulatedBankBalance()
            if (amount > bankBalance) {
                mainHandler.post { callback.onError("Insufficient bank balance") }
                return@execute
            }
            prefs.edit().putLong(KEY_BANK_BALANCE, (bankBalance - amount).toRawBits()).apply()
            val wallet = db.walletDao().getWalletSync(WALLET_ID) ?: Wallet(WALLET_ID)
            wallet.updateBalance(wallet.balance + amount)
            db.walletDao().insert(wallet)
            db.pledgeTransactionDao().insert(PledgeTransaction(type = "DEPOSIT", amount = amount,
                currency = wallet.currency, description = description))
            mainHandler.post { callback.onSuccess() }
        }
    }
}
