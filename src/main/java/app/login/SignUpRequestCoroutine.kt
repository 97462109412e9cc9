/*
 * Calls the fragment's user repository to sign up. It passes the account field as both user name
 * and e-mail, the password field as typed, and the default locale with underscores turned into
 * hyphens, so en_US becomes en-US.
 */
package app.login

import com.teltavio.lollipop.databinding.FragmentSignUpBinding
import app.result.Result3
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment
import java.util.Locale

// Sends the sign-up request; the account field is used as both username and e-mail address.
class SignUpRequestCoroutine(private val fragment: SignUpFragment, private val signUpBinding: FragmentSignUpBinding) {
    @JvmName("invoke")
    suspend operator fun invoke(): Result3<ParsePrimaryUser> {
        return fragment.userRepository.signup(
            userName = signUpBinding.etAccount.text.toString(), email = signUpBinding.etAccount.text.toString(),
            password = signUpBinding.etPassword.text.toString(),
            nameTab = Locale.getDefault().toString().replace("_", "-")
        )
    }

}
